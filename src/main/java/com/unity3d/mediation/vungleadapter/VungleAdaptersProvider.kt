/*
 * Supplies the mediation layer with this network's adapters and version strings by overriding the
 * MediationAdaptersProvider properties. The three adapter getters build a new object on every
 * read, so callers that read a property twice get two separate instances that share no state. The
 * network key and adapter version come from the companion, and the SDK version is a fixed string.
 */
package com.unity3d.mediation.vungleadapter

import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.MediationAdaptersProvider
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter

class VungleAdaptersProvider : MediationAdaptersProvider() {
    override val adNetwork: AdNetwork
        get() = Companion.adNetwork
    override val initializationAdapter: IMediationInitializationAdapter
        get() = VungleInitializationAdapter()
    override val interstitialAdAdapter: IMediationInterstitialAdapter
        get() = InterstitialAdapter()
    override val rewardAdAdapter: IMediationRewardedAdapter
        get() = RewardedAdapter()
    override val adNetworkSdkVersion: String
        get() = "6.10.3"
    override val adapterVersion: String
        get() = Companion.adapterVersion

    /**
     * adNetwork is public so VungleInitializer can register under the same key that the adNetwork
     * override returns.
     */
    companion object {
        val adNetwork = AdNetwork.VUNGLE
        private const val adapterVersion = "0.4.0"
    }
}
