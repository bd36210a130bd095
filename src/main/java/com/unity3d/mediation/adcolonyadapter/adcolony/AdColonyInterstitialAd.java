/*
 * Loads and shows one AdColony interstitial by forwarding SDK listener callbacks to the mediation
 * load and show listeners. loadAd stores the load listener and requests the zone. The fill
 * callback stores the returned ad, which showAd plays later if it has not expired. One SDK
 * listener object is reused for every request, so callbacks go to whichever listeners were stored
 * most recently.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

public class AdColonyInterstitialAd implements IAdColonyInterstitialAd {
    private IMediationInterstitialLoadListener loadListener;
    private IMediationInterstitialShowListener showListener;
    /**
     * Set by onRequestFilled and not cleared in this class; isAdLoaded also checks that it has not
     * expired.
     */
    private AdColonyInterstitial loadedInterstitialAd;

    /**
     * Created once per instance and passed to every requestInterstitial call made by this object.
     */
    private final AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            loadedInterstitialAd = ad;
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            if (loadListener != null) {
                loadListener.onFailed(AdapterLoadError.NO_FILL,
                        "AdColony experienced a load error : Request not filled for " + "zone " + zone.getZoneID());
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            if (showListener != null) {
                // Opening the ad reports both shown and impression together.
                showListener.onShown();
                showListener.onImpression();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClosed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClicked();
            }
        }
    };

    @Override
    public void loadAd(String zoneId, IMediationInterstitialLoadListener loadListener, RequestData requestData) {
        this.loadListener = loadListener;

        AdColonyAdOptions options = new AdColonyAdOptions();
        // Ad markup is attached only when present and non-empty; a null requestData is accepted
        // here.
        if (requestData != null && requestData.getAdm() != null && !requestData.getAdm().isEmpty()) {
            options.setOption(AdColonyKeys.ADM_KEY, requestData.getAdm());
        }

        AdColony.requestInterstitial(zoneId, interstitialListener, options);
    }

    @Override
    public void showAd(IMediationInterstitialShowListener showListener) {
        // Stored before show() so that SDK callbacks fired during playback reach this listener.
        this.showListener = showListener;

        if (isAdLoaded()) {
            loadedInterstitialAd.show();
        } else {
            // The listener is used directly here, so it must be non-null.
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    private boolean isAdLoaded() {
        return loadedInterstitialAd != null && !loadedInterstitialAd.isExpired();
    }
}
