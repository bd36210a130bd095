/*
 * Supplies the AdColony adapters and version details to the mediation layer through the
 * MediationAdaptersProvider overrides. Each adapter getter builds a new instance on every access,
 * so reading a property twice gives two separate adapters. The network SDK version is asked of
 * AdColony on each read, while the adapter version and network come from the companion.
 */
package com.unity3d.mediation.adcolonyadapter

import com.adcolony.sdk.AdColony
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.MediationAdaptersProvider
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter

class AdColonyAdaptersProvider : MediationAdaptersProvider() {

    /** @inheritDoc */
    override val initializationAdapter: IMediationInitializationAdapter
        get() = AdColonyInitializationAdapter()

    /** @inheritDoc */
    override val interstitialAdAdapter: IMediationInterstitialAdapter
        get() = InterstitialAdapter()

    /** @inheritDoc */
    override val rewardAdAdapter: IMediationRewardedAdapter
        get() = RewardedAdapter()

    /** @inheritDoc */
    override val adNetworkSdkVersion: String
        get() = AdColony.getSDKVersion()

    /** @inheritDoc */
    override val adapterVersion: String
        get() = AdColonyAdaptersProvider.adapterVersion

    /** @inheritDoc */
    override val adNetwork: AdNetwork
        get() = AdColonyAdaptersProvider.adNetwork

    /**
     * AdColonyInitializer reads adNetwork from here as the key it registers the provider under.
     */
    companion object {
        private const val adapterVersion = "0.4.0"
        val adNetwork = AdNetwork.ADCOLONY
    }
}
