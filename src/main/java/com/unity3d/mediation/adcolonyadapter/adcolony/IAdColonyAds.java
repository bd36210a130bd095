/*
 * Defines the operations used to configure the SDK, check zone IDs and create interstitial and
 * rewarded ad objects.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;

public interface IAdColonyAds {
    void initialize(Context context, RequestData requestData, IMediationInitializationListener initializationListener);

    void ensureInitialization(Context context, RequestData requestData,
            IMediationInitializationListener initializationListener);

    /**
     * True means the zone ID should not be used for a request.
     */
    boolean isInvalidZoneId(String zoneId);

    IAdColonyInterstitialAd createInterstitial();

    IAdColonyRewardedAd createRewarded();
}
