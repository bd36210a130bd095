package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

/**
 * Interface for VungleAds class
 */
public interface IVungleAds {
    /**
     * Initialization function for Vungle Ads SDK
     *
     * @param context     the context used to obtain the application context
     * @param requestData the initialization request data
     * @param listener    the listener to notify when initialization is complete
     */
    void initialize(Context context, InitializationRequestData requestData, IMediationInitializationListener listener);

    /**
     * Check if Vungle Ads SDK initialization is complete
     *
     * @return true if Vungle Ads SDK initialization is complete, false otherwise
     */
    boolean isSdkInitialized();

    /**
     * Create a Vungle Interstitial Ad
     *
     * @param placementId the placement id of the ad
     * @return a Vungle Interstitial Ad with the given placement id
     */
    IVungleInterstitialAd createInterstitial(String placementId);

    /**
     * Create a Vungle Rewarded Ad
     *
     * @param placementId the placement id of the ad
     * @return a Vungle Rewarded Ad with the given placement id
     */
    IVungleRewardedAd createRewarded(String placementId);
}
