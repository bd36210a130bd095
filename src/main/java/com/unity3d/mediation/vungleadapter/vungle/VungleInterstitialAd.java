/*
 * Connects one Vungle placement id to the mediation interstitial load and show listeners. Each
 * load puts the caller's listener in a static map keyed by placement id, which every instance
 * shares. A single static LoadAdCallback then removes that listener and tells it whether the load
 * succeeded or failed. A new load for a placement id that still has a waiting listener fails the
 * old listener with TOO_MANY_REQUESTS before the new one takes its place. Showing first checks
 * Vungle.canPlayAd, then stores the show listener on the instance, and that instance's
 * PlayAdCallback passes playback events on to it.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Vungle interstitial ad implementation.
 */
public class VungleInterstitialAd implements IVungleInterstitialAd
{
    @NonNull
    private final String placementId;

    /**
     * Static, so every instance shares it: each placement id maps to the one listener still
     * waiting for that placement's load result.
     */
    private final static ConcurrentHashMap<String, IMediationInterstitialLoadListener> loadListenerTracker = new ConcurrentHashMap<>();

    public VungleInterstitialAd(@NonNull String placementId)
    {
        this.placementId = placementId;
    }

    /**
     * Uses no instance state and finds the listener by the id the SDK reports, so one callback
     * object serves every instance and placement.
     */
    private final static LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(final String placementId)
        {
            // Removing the entry, rather than only reading it, means a later callback for the same
            // id finds nothing; when no entry exists, the event is dropped.
            IMediationInterstitialLoadListener loadListener = loadListenerTracker.remove(placementId);
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onError(final String id, final VungleException exception)
        {
            IMediationInterstitialLoadListener loadListener = loadListenerTracker.remove(id);
            if (loadListener != null) {
                // VungleErrorCode turns the SDK exception into the mediation error code and
                // message passed to onFailed.
                AdapterLoadError unityErrorCode = VungleErrorCode.parseLoadError(exception);
                String errorMessage = VungleErrorCode.getErrorMessage(exception);
                loadListener.onFailed(unityErrorCode, errorMessage);
            }
        }
    };

    @Override
    public void loadAd(@NonNull final IMediationInterstitialLoadListener loadListener)
    {
        // A null or empty id fails at once with ADAPTER_PARAM_FAILURE; no listener is registered
        // and the SDK is not called.
        if(placementId == null || placementId.isEmpty()) {
            loadListener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "Vungle experienced a load error: PlacementId is empty");
        } else {
            // The listener is registered before the SDK call, so a callback that arrives during or
            // right after loadAd can already find it.
            setLoadListener(loadListener);
            Vungle.loadAd(placementId, loadAdCallback);
        }
    }

    @Override
    public void loadAdForAdm(@NonNull String adm, @NonNull IMediationInterstitialLoadListener loadListener)
    {
        if(placementId == null || placementId.isEmpty()) {
            loadListener.onFailed(AdapterLoadError.ADAPTER_PARAM_FAILURE, "Vungle experienced a load error: PlacementId is empty");
        } else {
            setLoadListener(loadListener);
            // Same flow as loadAd, but it passes the adm string to the SDK, and the result still
            // arrives on the shared loadAdCallback.
            Vungle.loadAd(placementId, adm, null, loadAdCallback);
        }
    }

    /**
     * Keeps at most one waiting listener per placement id: loading with A and then with B for "p1"
     * before a result arrives fails A and leaves B in the map.
     */
    private void setLoadListener(@NonNull IMediationInterstitialLoadListener loadListener) {
        // If a previous load request already exists for the placementId, its load callback fails.
        IMediationInterstitialLoadListener existingLoadListener = loadListenerTracker.remove(placementId);
        if (existingLoadListener != null) {
            existingLoadListener.onFailed(AdapterLoadError.TOO_MANY_REQUESTS, "Vungle experienced a load error: Load attempt for placementId: " + placementId + " has been cancelled due to new load started for the placementId " + placementId + ".");
        }

        loadListenerTracker.put(placementId, loadListener);
    }

    /**
     * Belongs to this instance and is replaced by each show call that passes the canPlayAd check;
     * it is null until then, which is why every callback checks for null.
     */
    private IMediationInterstitialShowListener showListener;
    /**
     * An instance field so its callbacks reach this instance's showListener; the id each method
     * receives is not compared with placementId.
     */
    private final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(final String id)
        {
            if (showListener != null) {
                showListener.onShown();
            }
        }

        @Override
        public void onAdEnd(final String id, final boolean completed, final boolean isCtaClicked)
        {

        }

        // Closing is reported from this one-argument onAdEnd; the three-argument overload above
        // does nothing here.
        @Override
        public void onAdEnd(final String id)
        {
            if (showListener != null) {
                showListener.onClosed();
            }
        }

        @Override
        public void onAdClick(final String id)
        {
            if (showListener != null) {
                showListener.onClicked();
            }
        }

        @Override
        public void onAdRewarded(final String id)
        {

        }

        @Override
        public void onAdLeftApplication(final String id)
        {

        }

        // Playback errors are mapped through VungleErrorCode.parseShowError and reported on the
        // current show listener.
        @Override
        public void onError(final String id, final VungleException exception)
        {
            if (showListener != null) {
                ShowError unityErrorCode = VungleErrorCode.parseShowError(exception);
                String errorMessage = VungleErrorCode.getErrorMessage(exception);
                showListener.onFailed(unityErrorCode, errorMessage);
            }
        }

        // The SDK's viewed event becomes onImpression, separate from the onShown that onAdStart
        // sends.
        @Override
        public void onAdViewed(final String id)
        {
            if (showListener != null) {
                showListener.onImpression();
            }
        }

        @Override
        public void creativeId(String creativeId)
        {

        }
    };

    @Override
    public void showAd(@NonNull IMediationInterstitialShowListener showListener)
    {
        // An empty id fails the show with AD_NOT_LOADED and leaves showListener unchanged.
        if(placementId == null || placementId.isEmpty()) {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: PlacementId is empty");
        } else {
            // When canPlayAd is false the caller fails straight away, and showListener keeps any
            // earlier listener.
            if (Vungle.canPlayAd(placementId)) {
                // Stored before playAd so the events that playback fires reach this caller.
                this.showListener = showListener;
                Vungle.playAd(placementId, null, playAdCallback);
            } else {
                showListener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
            }
        }
    }

    @Override
    public void showAdForAdm(@NonNull IMediationInterstitialShowListener showListener, @NonNull String adm)
    {
        if(placementId == null || placementId.isEmpty()) {
            showListener.onFailed(ShowError.AD_NOT_LOADED, "Vungle experienced a show error: PlacementId is empty");
        } else {
            // The adm variant asks whether an ad with that specific adm string is ready, not just
            // any ad for the placement.
            if (Vungle.canPlayAd(placementId, adm)) {
                this.showListener = showListener;
                Vungle.playAd(placementId, adm, null, playAdCallback);
            } else {
                showListener.onFailed(ShowError.AD_NOT_LOADED, "Ad can't be played");
            }
        }
    }
}
