package com.unity3d.mediation.mediationadapter.interstitial;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;

/**
 * Hears what happens while an interstitial ad is shown.
 */
public interface IMediationInterstitialShowListener extends IMediationAdShowListener {
}
