/*
 * Turns an adapter's interstitial load outcome into the shared LoadSlot that the waterfall waits
 * on: success fills the slot and releases its latch, while failure is handed to the slot's own
 * fail method.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.waterfallservice.LoadSlot;

public class InterstitialLoadCallback implements IMediationInterstitialLoadListener {

    public final LoadSlot<IMediationInterstitialAd> loadResult;
    public final IMediationInterstitialAd loadedAd;

    public InterstitialLoadCallback(InterstitialWaterfallLoader loader, LoadSlot<IMediationInterstitialAd> loadResult, IMediationInterstitialAd loadedAd) {
        this.loadResult = loadResult;
        this.loadedAd = loadedAd;
    }

    @Override
    public void onLoaded() {
        // Both fields are set before the count-down, so a thread returning from the latch's await
        // sees the loaded ad.
        loadResult.loaded = true;
        loadResult.ad = loadedAd;
        loadResult.latch.countDown();
    }

    @Override
    public void onFailed(AdapterLoadError error, String message) {
        loadResult.fail(error, message);
    }
}
