/*
 * Base of the interstitial and rewarded ad units: load waits for SDK initialization, then on the
 * SDK executor gathers header-bidding tokens, fetches the unit's configuration, builds a waterfall
 * and hands it to the ad loader with a per-load callback. That callback stores the winning ad,
 * line item, request info and load time in shared volatile fields and moves the state to LOADED;
 * if it has not fired when the loader returns, the load fails as NO_FILL. Subclass show methods
 * read those fields through onShowCalled and createImpressionBuilder, so they only work after a
 * successful load.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.content.Context;

import com.unity3d.mediation.ad.AdListener;
import com.unity3d.mediation.ad.AdStateHolder;
import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.RequestInfo;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfallservice.AdLoaderFactory;
import com.unity3d.mediation.waterfallservice.Waterfall;
import com.unity3d.mediation.waterfallservice.WaterfallLineItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * An ad unit of the app: loads its ad through the configured waterfall.
 */
public abstract class AdUnitRequest<L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>> {
    public final ServicesImpl services;
    public final Context context;
    public final String bundleId;
    public final Activity activity;
    public final AdStateHolder adState;
    protected final MediationSdkImpl sdk;

    /**
     * Written on the executor thread by LoadCallback and read by the subclasses' show on the
     * caller's thread, hence volatile; each load that succeeds replaces all four.
     */
    protected volatile A loadedAd;
    protected volatile WaterfallLineItem loadedLineItem;
    protected volatile RequestInfo loadedRequestInfo;
    protected volatile long loadedTime;

    /**
     * The casts throw unless the SDK singleton and its services are MediationSdkImpl and
     * ServicesImpl; the activity doubles as context and supplies the bundle id.
     */
    protected AdUnitRequest(Activity activity, String adUnitId) {
        this.sdk = (MediationSdkImpl) MediationSdkImpl.instance;
        this.services = (ServicesImpl) sdk.getServices();
        this.activity = activity;
        this.context = activity;
        this.bundleId = activity.getPackageName();
        this.adState = new AdStateHolder(adUnitId);
        sdk.getDiagnosticTracker().reportAdUnitEvent(services.getGameId(), getAdUnitType(), adUnitId);
    }

    public String getAdUnitId() {
        return adState.getAdUnitId();
    }

    public abstract AdFormat getAdUnitType();

    public abstract AdLoaderFactory<A> getAdLoaderFactory();

    /**
     * Loads an ad, after the SDK's initialization if it has not ended; the listener hears the result on the main thread.
     */
    public void load(AdListener listener) {
        // Before initialization ends, the request is only parked with an adapter for this unit and
        // listener; no state change or tracking happens yet.
        if (!services.isInitialized()) {
            services.addInitializationListener(new InitializationListenerAdapter(this, listener));
            return;
        }
        adState.setState(AdState.LOADING);
        String gameId = services.getGameId();
        String adUnitFormat = getAdUnitType().name();
        String installationId = services.getInstallationId();
        sdk.getTracker().onAdUnitLoadCalled(gameId, getAdUnitId(), adUnitFormat, installationId);
        sdk.getDiagnosticTracker().reportAdUnitAction(gameId, getAdUnitType(), getAdUnitId());
        // Taken before queueing, so the load durations reported include the time spent waiting on
        // the executor.
        long startTime = AdUtils.elapsedRealtime();
        sdk.getExecutor().execute(() -> {
            // Made per load so failures can be reported with an id even when configuration fails
            // before any RequestInfo exists.
            String requestId = UUID.randomUUID().toString();
            try {
                ArrayList<ConfigurationRequestEntry> tokens = sdk.getTokenRegistry().fetchTokens(gameId, getAdUnitId());
                Sdk.ConfigurationResponse response = sdk.getConfigLoader().fetchConfiguration(this, adUnitFormat, tokens, installationId);
                Waterfall waterfall = new WaterfallFactory(response).build();
                RequestInfo requestInfo = new RequestInfo(sdk.sessionInfo, requestId, adUnitFormat, waterfall.waterfallId, "");
                LoadCallback callback = new LoadCallback(listener, requestInfo);
                String sdkVersion = sdk.getDeviceInfo().getSdkVersion();
                sdk.getAdLoader().load(waterfall, callback, this, requestInfo, sdkVersion, startTime);
                // Relies on the ad loader calling onAdLoaded before load returns; a callback that
                // has not fired by then makes this load NO_FILL.
                if (!callback.loaded) {
                    sdk.getTracker().onWaterfallRequestFailed(requestInfo, gameId, getAdUnitId(), sdkVersion, installationId);
                    failLoad(listener, requestId, LoadError.NO_FILL, "No line item of ad unit " + getAdUnitId() + " loaded.", startTime);
                }
            } catch (LoadException e) {
                // A LoadException from any step above reports its own error; the listener gets the
                // exception's message.
                failLoad(listener, requestId, e.loadError, e.getMessage(), startTime);
            }
        });
    }

    /**
     * Resets the unit to UNLOADED so show refuses it and a new load may start, then reports the
     * error and posts the failure to the main thread.
     */
    private void failLoad(AdListener listener, String requestId, LoadError error, String message, long startTime) {
        adState.setState(AdState.UNLOADED);
        sdk.getDiagnosticTracker().reportLoadError(services.getGameId(), getAdUnitType(), getAdUnitId(), requestId, error, startTime);
        services.mainThreadHandler.mainHandler.post(() -> listener.onLoadFailed(error, message));
    }

    /**
     * Reports the show call of a loaded ad and marks the ad unit as showing.
     */
    protected void onShowCalled() {
        // Reads loadedRequestInfo and loadedLineItem, so it must follow a successful load; callers
        // check for LOADED first.
        adState.setState(AdState.SHOWING);
        String gameId = services.getGameId();
        sdk.getTracker().onAdUnitShowCalled(gameId, getAdUnitId(), getAdUnitType().name(), services.getInstallationId());
        sdk.getDiagnosticTracker().reportAdUnitShown(gameId, getAdUnitType(), getAdUnitId(), loadedRequestInfo.getRequestId(),
                loadedLineItem.adNetwork, loadedLineItem.usageType, loadedTime);
    }

    /**
     * The impression data of the line item that serves the ad.
     */
    protected ImpressionData.Builder createImpressionBuilder() {
        // Copies the revenue fields of the loaded line item; impression id and timestamp stay
        // unset here, and RewardedShowCallback fills them.
        ImpressionData.Builder builder = new ImpressionData.Builder();
        builder.adUnitId = getAdUnitId();
        builder.lineItemId = loadedLineItem.lineItemId;
        builder.lineItemName = loadedLineItem.lineItemName;
        builder.adSourceName = AdUtils.getAdNetworkName(loadedLineItem.adNetwork);
        builder.publisherRevenue = loadedLineItem.pubRev;
        builder.publisherRevenuePerImpressionInMicros = loadedLineItem.pubRevPerImpressionInMicros;
        builder.currency = loadedLineItem.currency;
        builder.revenueAccuracy = loadedLineItem.pubRevAccuracy;
        return builder;
    }

    /**
     * Extends AdUnitInfo so an instance can be passed as the ad loader's callback argument.
     */
    public interface AdLoadCallback<A> extends AdUnitInfo {
        void onAdLoaded(A ad, WaterfallLineItem waterfallLineItem);
    }

    /**
     * One instance per load attempt; its loaded flag tells the executor thread whether the
     * waterfall produced an ad.
     */
    private class LoadCallback implements AdLoadCallback<A> {
        private final AdListener listener;
        private final RequestInfo requestInfo;
        private boolean loaded;

        LoadCallback(AdListener listener, RequestInfo requestInfo) {
            this.listener = listener;
            this.requestInfo = requestInfo;
        }

        @Override
        public void onAdLoaded(A ad, WaterfallLineItem waterfallLineItem) {
            loaded = true;
            loadedAd = ad;
            loadedLineItem = waterfallLineItem;
            loadedRequestInfo = requestInfo;
            loadedTime = AdUtils.elapsedRealtime();
            // The fields above are stored before the state turns LOADED, since show reads them
            // once it sees LOADED.
            adState.setState(AdState.LOADED);
            services.mainThreadHandler.mainHandler.post(listener::onLoaded);
        }
    }
}
