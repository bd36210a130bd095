package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

/**
 * Interface for VungleInterstitialAd class
 */
public interface IVungleInterstitialAd {
    /**
     * Loads a Vungle Interstitial Ad.
     *
     * @param listener the listener to notify when the ad is loaded or load error occurs
     */
    void loadAd(IMediationInterstitialLoadListener listener);

    /**
     * Loads a Vungle Interstitial Ad.
     *
     * @param adm      the ad markup for the ad to load
     * @param listener the listener to notify when the ad is loaded or load error occurs
     */
    void loadAdForAdm(String adm, IMediationInterstitialLoadListener listener);

    /**
     * Shows a Vungle Interstitial Ad.
     *
     * @param listener the listener to notify when the ad is shown or show error occurs
     */
    void showAd(IMediationInterstitialShowListener listener);

    /**
     * Shows a Vungle Interstitial Ad.
     *
     * @param listener the listener to notify when the ad is shown or show error occurs
     * @param adm      the ad markup for the ad to show
     */
    void showAdForAdm(IMediationInterstitialShowListener listener, String adm);
}
