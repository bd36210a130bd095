/*
 * Starts the ad SDK for mediation and hands out its bid token. initialize checks the app id first
 * and stops if it is missing. It then reports success at once if the SDK is already running.
 * Otherwise it forwards to IVungleAds and wraps the callback so that failures reach the caller
 * with a non-null error and message. getHeaderBiddingToken reads the token directly from the
 * Vungle class and reports a null or empty result as NO_TOKEN.
 */
package com.unity3d.mediation.vungleadapter

import android.content.Context
import com.unity3d.mediation.errors.AdapterInitializationError
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration
import com.unity3d.mediation.vungleadapter.vungle.IVungleAds
import com.unity3d.mediation.vungleadapter.vungle.InitializationRequestData
import com.unity3d.mediation.vungleadapter.vungle.VungleAds
import com.unity3d.mediation.vungleadapter.vungle.VungleKeys
import com.vungle.warren.Vungle

class VungleInitializationAdapter : IMediationInitializationAdapter {
    companion object {
        /**
         * simpleName is nullable, so the prefix on error messages can print as null.
         */
        private val ADAPTER_NAME : String? = VungleInitializationAdapter::class.simpleName
    }

    /**
     * Taken from VungleAds.vungleAds when this adapter is constructed; all SDK calls in initialize
     * go through it.
     */
    private val vungleAds: IVungleAds = VungleAds.vungleAds

    override fun initialize(
        context: Context,
        listener: IMediationInitializationListener,
        parameters: MediationAdapterConfiguration
    ) {

        val initializationData = InitializationRequestData.create(parameters)
        val appKey = parameters.getAdapterParameter(VungleKeys.APP_ID_KEY)
        // Null and empty ids both fail here before the SDK is touched, and the return keeps the
        // listener to a single callback.
        if(appKey.isNullOrEmpty()) {
            listener.onFailed(
                AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                "${ADAPTER_NAME}Initialization Failed, appKey is empty."
            )
            return
        }

        // Skips a second initialization and reports success straight away.
        if (vungleAds.isSdkInitialized()) {
            listener.onInitialized()
            return
        }

        vungleAds.initialize(context, initializationData, object: IMediationInitializationListener {
            override fun onInitialized() {
                listener.onInitialized()
            }

            // Missing values get defaults, so onFailed(null, null) reports
            // ADAPTER_AD_NETWORK_ERROR with a message ending in "Unknown".
            override fun onFailed(error: AdapterInitializationError?, msg: String?) {
                listener.onFailed(
                        error ?: AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR,
                        "$ADAPTER_NAME Initialization failed. ${msg ?: "Unknown"}"
                    )
            }
        })
    }

    override fun getHeaderBiddingToken(context: Context, listener: IHeaderBiddingTokenFetchListener) {
        val token = Vungle.getAvailableBidTokens(context)
        // The check also smart-casts token to non-null for the received callback.
        if(!token.isNullOrEmpty()) {
            listener.onHeaderBiddingTokenReceived(token)
        } else {
            listener.onHeaderBiddingTokenFailed(
                HeaderBiddingTokenError.NO_TOKEN,
                "Vungle returned a null or empty token."
            )
        }
    }
}
