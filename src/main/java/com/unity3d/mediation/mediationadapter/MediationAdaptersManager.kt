package com.unity3d.mediation.mediationadapter

import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the adapter provider registered for each ad network.
 */
internal object MediationAdaptersManager {
    private val providers: MutableMap<AdNetwork, MediationAdaptersProvider> = ConcurrentHashMap()

    fun registerAdNetwork(adNetwork: AdNetwork, provider: MediationAdaptersProvider) {
        providers[adNetwork] = provider
    }

    /**
     * @return the network's adapter and SDK versions, or null when no provider is registered for it
     */
    fun getInfoForAdNetwork(adNetwork: AdNetwork): AdapterSummary? {
        val provider = providers[adNetwork] ?: return null
        return AdapterSummary(adNetwork, provider.adapterVersion, provider.adNetworkSdkVersion)
    }

    fun logAdapterInfo(adNetwork: AdNetwork) {
        val info = getInfoForAdNetwork(adNetwork)
        if (info == null) {
            Logger.info("No adapter registered for ad network ${AdUtils.getAdNetworkName(adNetwork)}.")
            return
        }
        Logger.info("Ad network: ${AdUtils.getAdNetworkName(info.adNetwork)}, adapter version: " +
                "${info.adapterSDKVersion}, ad network SDK version: ${info.adNetworkSDKVersion}")
    }

    /**
     * @throws IllegalArgumentException when no provider is registered for [adNetwork]
     */
    fun getInterstitialAdAdapterForAdNetwork(adNetwork: AdNetwork): IMediationInterstitialAdapter {
        return requireProvider(adNetwork).interstitialAdAdapter
    }

    /**
     * @throws IllegalArgumentException when no provider is registered for [adNetwork]
     */
    fun getRewardedAdAdapterForAdNetwork(adNetwork: AdNetwork): IMediationRewardedAdapter {
        return requireProvider(adNetwork).rewardAdAdapter
    }

    /**
     * @return the network's initialization adapter, or null when no provider is registered for it
     */
    fun getInitializationAdapterForAdNetwork(adNetwork: AdNetwork): IMediationInitializationAdapter? {
        return providers[adNetwork]?.initializationAdapter
    }

    private fun requireProvider(adNetwork: AdNetwork): MediationAdaptersProvider {
        return providers[adNetwork]
            ?: throw IllegalArgumentException("No adapter registered for ad network ${AdUtils.getAdNetworkName(adNetwork)}.")
    }
}
