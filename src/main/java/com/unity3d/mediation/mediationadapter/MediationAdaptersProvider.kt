package com.unity3d.mediation.mediationadapter

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter

/**
 * Gives the adapters of one ad network and their versions.
 */
abstract class MediationAdaptersProvider {

    /** Adapter that initializes the ad network's SDK. */
    abstract val initializationAdapter: IMediationInitializationAdapter

    /** Adapter that creates the ad network's interstitial ads. */
    abstract val interstitialAdAdapter: IMediationInterstitialAdapter

    /** Adapter that creates the ad network's rewarded ads. */
    abstract val rewardAdAdapter: IMediationRewardedAdapter

    /** Version of the ad network's SDK. */
    abstract val adNetworkSdkVersion: String

    /** Version of the adapters. */
    abstract val adapterVersion: String

    /** The ad network the adapters belong to. */
    abstract val adNetwork: AdNetwork
}
