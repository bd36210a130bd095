/*
 * Starts the AdColony SDK for mediation and fetches AdColony header bidding tokens. initialize
 * builds RequestData from the configuration and checks it for an app ID and zone IDs. It then
 * hands the data to IAdColonyAds with a listener that forwards the outcome, and stores it in a
 * companion field shared by all instances. getHeaderBiddingToken reuses that stored data to ensure
 * the SDK is initialized before collecting signals, so a call made before initialize passes
 * RequestData.empty().
 */
package com.unity3d.mediation.adcolonyadapter

import android.content.Context
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonySignalsListener
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData
import com.unity3d.mediation.errors.AdapterInitializationError
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration

internal class AdColonyInitializationAdapter :
    IMediationInitializationAdapter {

    private val adapterName = AdColonyInitializationAdapter::class.simpleName

    private val adColonyAds: IAdColonyAds

    init {
        adColonyAds = AdColonyAds()
    }

    /** @inheritDoc */
    override fun getHeaderBiddingToken(context: Context, listener: IHeaderBiddingTokenFetchListener) {
        // ensure AdColony's SDK is initialized
        adColonyAds.ensureInitialization(context, cachedInitializationRequestData, null)

        // A null token from onSuccess is passed on unchanged, and a failure always reports
        // AD_NETWORK_ERROR.
        AdColony.collectSignals(object : AdColonySignalsListener() {
            override fun onSuccess(token: String?) {
                listener.onHeaderBiddingTokenReceived(token)
            }

            override fun onFailure() {
                val message = "AdColony failed to retrieve header bidding token."
                listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.AD_NETWORK_ERROR, message)
            }
        })
    }

    /** @inheritDoc */
    override fun initialize(
        context: Context,
        listener: IMediationInitializationListener,
        parameters: MediationAdapterConfiguration
    ) {
        // Both checks below report ADAPTER_PARAM_FAILURE and return before the network is called
        // and before the cached data is replaced.
        val requestData = RequestData.create(parameters)

        // Make sure we have an ID before calling into the network
        if (requestData.appId.isEmpty()) {
            val message =
                "$adapterName AdColony's initialization not started. Ensure adColony's applicationId is populated on the dashboard."
            listener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, message)
            return
        }

        val zoneIds = requestData.allZoneIds
        if (zoneIds.isEmpty()) {
            val message = "$adapterName AdColony's initialization not started. zoneID list is empty."
            listener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE, message)
            return
        }

        adColonyAds.initialize(
            context,
            requestData,
            object : IMediationInitializationListener {
                override fun onInitialized() {
                    listener.onInitialized()
                }

                // The network's own error and message are dropped, so the caller always sees
                // ADAPTER_AD_NETWORK_ERROR with a generic message.
                override fun onFailed(
                    error: AdapterInitializationError,
                    msg: String
                ) {
                    listener.onFailed(
                        AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR,
                        "$adapterName Initialization Failed."
                    )
                }
            }
        )

        // This is stored as soon as the initialize call returns, not in onInitialized, so a later
        // token fetch uses this data even if initialization then fails.
        cachedInitializationRequestData = requestData
    }

    companion object {
        /**
         * Kept in the companion because the provider creates a new adapter on each access, so a
         * token fetch on a fresh instance still sees the last data passed to initialize.
         */
        private var cachedInitializationRequestData: RequestData = RequestData.empty()
    }
}
