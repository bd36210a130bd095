/*
 * Routes every SDK initialization request through one shared instance, so only one Vungle.init is
 * in flight at a time. initialize pushes consent settings on each call and answers at once if the
 * SDK is ready. Otherwise it queues the listener, and only a caller that finds no init in flight
 * starts Vungle.init. The init callback clears the in-flight flag and drains the queue, telling
 * each waiting listener of success or failure. The class also creates the interstitial and
 * rewarded wrappers for a placement.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import android.content.Context;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * VungleAds class managed by Mediation SDK
 */
public class VungleAds implements IVungleAds {

    public static final VungleAds vungleAds = new VungleAds();

    /**
     * Null before the first initialization and false after any callback. isInitializing treats
     * null as false.
     */
    private final AtomicReference<Boolean> initializing = new AtomicReference<>();
    private final ConcurrentLinkedQueue<IMediationInitializationListener> listenerList = new ConcurrentLinkedQueue<>();

    /**
     * synchronized makes the check-then-start sequence atomic, so two callers cannot both find no
     * init in flight and both call Vungle.init.
     */
    @Override
    public synchronized void initialize(Context context, InitializationRequestData request, IMediationInitializationListener listener) {
        // Runs before the initialized check, so the consent from each request reaches the SDK even
        // when the SDK has already started.
        setPrivacySettings(request);

        if (this.isSdkInitialized()) {
            listener.onInitialized();
            return;
        }

        // The listener is queued before the in-flight check, so a caller arriving during an
        // initialization is served by the callback already pending.
        listenerList.add(listener);

        if (isInitializing()) {
            // We don't need to initialize again, we're already initializing
            return;
        }

        // Set before Vungle.init, so any initialize call made before the callback fires only
        // queues its listener.
        initializing.set(true);

        Vungle.init(request.getAppId(), context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                notifyInitializationSuccess();
            }

            @Override
            public void onError(VungleException exception) {
                notifyInitializationError(exception);
            }

            @Override
            public void onAutoCacheAdAvailable(String s) {

            }
        });
    }

    private boolean isInitializing() {
        Boolean loadStatus = initializing.get();
        return loadStatus != null && loadStatus;
    }

    private void notifyInitializationSuccess() {
        initializing.set(false);
        // Drains the queue until it is empty. poll may still return null if another thread empties
        // the queue between isEmpty and poll, hence the null check.
        while (!listenerList.isEmpty()) {
            IMediationInitializationListener listener = listenerList.poll();
            if (listener != null) {
                listener.onInitialized();
            }
        }
    }

    private void notifyInitializationError(VungleException exception) {
        // The in-flight flag is cleared before listeners run, so the next initialize call after a
        // failure starts a fresh Vungle.init.
        initializing.set(false);
        while (!listenerList.isEmpty()) {
            IMediationInitializationListener listener = listenerList.poll();
            if (listener != null) {
                // Each queued listener receives the same ADAPTER_AD_NETWORK_ERROR with the
                // exception's localized message.
                listener.onFailed(AdapterInitializationError.ADAPTER_AD_NETWORK_ERROR, exception.getLocalizedMessage());
            }
        }
    }

    private void setPrivacySettings(InitializationRequestData request) {
        if (request.getGdprConsent() != null) {
            Vungle.updateConsentStatus(request.getGdprConsent(), request.getGdprConsentVersion());
        }

        if (request.getCcpaConsent() != null) {
            Vungle.updateCCPAStatus(request.getCcpaConsent());
        }
    }

    @Override
    public boolean isSdkInitialized() {
        return Vungle.isInitialized();
    }

    @Override
    public IVungleInterstitialAd createInterstitial(String placementId) {
        return new VungleInterstitialAd(placementId);
    }

    @Override
    public IVungleRewardedAd createRewarded(String placementId) {
        return new VungleRewardedAd(placementId);
    }
}
