/*
 * Defines loading an interstitial for a zone with optional ad markup, then showing it to a
 * listener.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;

public interface IAdColonyInterstitialAd {
    void loadAd(String zoneId, IMediationInterstitialLoadListener loadListener, RequestData requestData);

    void showAd(IMediationInterstitialShowListener showListener);
}
