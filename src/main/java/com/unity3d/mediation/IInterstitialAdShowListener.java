package com.unity3d.mediation;

import com.unity3d.mediation.errors.ShowError;

/**
 * Hears an interstitial ad's show, on the UI thread.
 */
public interface IInterstitialAdShowListener {
    void onInterstitialShowed(InterstitialAd interstitialAd);

    void onInterstitialClicked(InterstitialAd interstitialAd);

    void onInterstitialClosed(InterstitialAd interstitialAd);

    /**
     * Also called, with AD_NOT_LOADED, when show is called without a loaded ad.
     */
    void onInterstitialFailedShow(InterstitialAd interstitialAd, ShowError error, String message);
}
