/*
 * Adapts an ad network SDK wrapper to the mediation interstitial interface. createAd builds the
 * network interstitial and its request data at once, but loading waits until the wrapper reports
 * initialization. The zone id is then checked, and the load is handed to the network ad along with
 * the mediation listener. An initialization failure is turned into an INITIALIZATION_ERROR load
 * failure.
 */
package com.unity3d.mediation.adcolonyadapter;

import android.content.Context;

import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyAds;
import com.unity3d.mediation.adcolonyadapter.adcolony.IAdColonyInterstitialAd;
import com.unity3d.mediation.adcolonyadapter.adcolony.RequestData;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

public class InterstitialAdapter implements IMediationInterstitialAdapter {
    /**
     * One wrapper per adapter instance, shared by every ad this adapter creates.
     */
    private final IAdColonyAds adColonyAds = new AdColonyAds();

    @Override
    public IMediationInterstitialAd createAd(Context context, MediationAdapterConfiguration configuration) {
        final IAdColonyInterstitialAd interstitialAd = adColonyAds.createInterstitial();
        // Request data is read from the configuration here, once, and is reused by load and by
        // getAdSourceInstance.
        final RequestData requestData = RequestData.create(configuration);
        return new IMediationInterstitialAd() {
            @Override
            public void load(IMediationInterstitialLoadListener loadListener) {
                adColonyAds.ensureInitialization(context, requestData, new IMediationInitializationListener() {
                    @Override
                    public void onInitialized() {
                        String zoneId = requestData.getZoneId();
                        // The zone id is checked only after initialization succeeds, so an invalid
                        // zone still goes through ensureInitialization and is then reported as a
                        // parameter failure.
                        if (adColonyAds.isInvalidZoneId(zoneId)) {
                            loadListener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "AdColony experienced a load error: zoneId is null or invalid");
                            return;
                        }
                        interstitialAd.loadAd(zoneId, loadListener, requestData);
                    }

                    @Override
                    public void onFailed(AdapterInitializationError error, String message) {
                        // The initialization error and its message are carried only in the text of
                        // the load failure.
                        loadListener.onFailed(AdapterLoadError.INITIALIZATION_ERROR, "AdColony experienced a load error: " + error + " : " + message);
                    }
                });
            }

            @Override
            public void show(Context context, IMediationInterstitialShowListener showListener) {
                interstitialAd.showAd(showListener);
            }

            @Override
            public String getAdSourceInstance() {
                return requestData.getZoneId();
            }
        };
    }
}
