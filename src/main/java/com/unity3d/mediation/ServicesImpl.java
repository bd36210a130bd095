/*
 * initialize stores the game id, marks INITIALIZING and queues runInitialization on the executor;
 * later calls while running or done only add their listener. runInitialization reports the call,
 * fetches the advertising id, asks the instantiation service with the stored consents, applies the
 * returned configuration and initializes each listed adapter, then finish sets INITIALIZED or
 * FAILED and notifies the queued listeners. Listeners that arrive after the end are notified at
 * once, and every notification is posted to the main thread. The installation id is created once
 * and kept in shared preferences.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.TrackingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * The SDK's initialization for a game, and the game id and installation id the ad units use.
 */
public class ServicesImpl implements InstallationInfo {
    /**
     * FAILED is treated like UNINITIALIZED by initialize, so initializing again after a failure
     * starts a new attempt.
     */
    private enum State { UNINITIALIZED, INITIALIZING, INITIALIZED, FAILED }

    public final MediationSdk sdk;
    public final InstantiationService instantiationService;
    public final HeaderBiddingManager tokenRegistry;
    public final TrackingListener tracker;
    public final MetricsReporter diagnosticTracker;
    public final ContextHolder contextHolder;
    public final MainThreadHandler mainThreadHandler;
    public final ExecutorService executor;
    public final Context context;

    /**
     * Guarded by this; holds listeners until finish hands them their result.
     */
    private final List<IInitializationListener> waitingListeners = new ArrayList<>();
    private State state = State.UNINITIALIZED;
    /**
     * Empty until initialize sets it; the ad units read it through getGameId.
     */
    private String gameId = "";
    private String failureMessage;
    /**
     * Volatile because it is written on the executor thread and read by show on the app's thread.
     */
    private volatile boolean impressionDataEnabled;

    public ServicesImpl(MediationSdk sdk, InstantiationService instantiationService, HeaderBiddingManager tokenRegistry,
                        TrackingListener tracker, MetricsReporter diagnosticTracker, ContextHolder contextHolder,
                        MainThreadHandler mainThreadHandler, ExecutorService executor, Context context) {
        this.sdk = sdk;
        this.instantiationService = instantiationService;
        this.tokenRegistry = tokenRegistry;
        this.tracker = tracker;
        this.diagnosticTracker = diagnosticTracker;
        this.contextHolder = contextHolder;
        this.mainThreadHandler = mainThreadHandler;
        this.executor = executor;
        this.context = context;
    }

    public void initialize(String gameId, IInitializationListener listener) {
        synchronized (this) {
            // The first call's game id stays: initialize with A then with B keeps A, and B's
            // listener hears A's result.
            if (state == State.INITIALIZING || state == State.INITIALIZED) {
                addInitializationListener(listener);
                return;
            }
            this.gameId = gameId;
            state = State.INITIALIZING;
            waitingListeners.add(listener);
        }
        // Queued outside the lock; the task takes the lock itself in finish.
        executor.execute(this::runInitialization);
    }

    /**
     * Calls the listener when initialization ends, or at once if it has ended.
     */
    public synchronized void addInitializationListener(IInitializationListener listener) {
        // An ended initialization notifies at once, still through the main-thread post.
        if (state == State.INITIALIZED || state == State.FAILED) {
            notifyListener(listener);
        } else {
            waitingListeners.add(listener);
        }
    }

    public synchronized boolean isInitialized() {
        return state == State.INITIALIZED;
    }

    /**
     * The game id the SDK was initialized with.
     */
    public synchronized String getGameId() {
        return gameId;
    }

    public boolean isImpressionDataEnabled() {
        return impressionDataEnabled;
    }

    @Override
    public String getInstallationId() {
        SharedPreferences preferences = context.getSharedPreferences("unity_mediation_installation", Context.MODE_PRIVATE);
        // A class-wide lock so two instances create one id; commit writes synchronously, so the id
        // is stored before the lock is released.
        synchronized (ServicesImpl.class) {
            String installationId = preferences.getString("installation_id", null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString();
                preferences.edit().putString("installation_id", installationId).commit();
            }
            return installationId;
        }
    }

    private void runInitialization() {
        String installationId = getInstallationId();
        tracker.onInitializeCalled(gameId, installationId);
        diagnosticTracker.reportInitializeEvent(gameId, null);
        sdk.getAdvertisingIdSource().fetch(context);
        try {
            // Consents are read here; ones recorded later do not reach this request.
            Sdk.InitializationResponse response = instantiationService.initialize(gameId, installationId, DataPrivacy.getConsentStatuses(context));
            sdk.applyConfiguration(response.getHostNames(), response.getSdkConfiguration());
            impressionDataEnabled = response.getSdkConfiguration().getEnableImpressionData();

            AdapterInitializationManager adapterInitializationManager = new AdapterInitializationManager(gameId, diagnosticTracker, tokenRegistry);
            for (Sdk.InitializationResponse.AdapterClass adapterClass : response.getAdapterClassesList()) {
                AdNetwork adNetwork = AdUtils.toAdNetwork(adapterClass.getAdnetworkName());
                IMediationInitializationAdapter adapter = MediationAdaptersManager.INSTANCE.getInitializationAdapterForAdNetwork(adNetwork);
                // A network with no registered initialization adapter passes a null wrapper to the
                // manager.
                MediationAdapter wrapper = adapter == null ? null : new AdapterWrapper(contextHolder, adapter, adNetwork);
                adapterInitializationManager.initializeAdapter(adapterClass, wrapper, adapterClass.getParametersMap());
            }
            tracker.onInitializeSucceeded(gameId, installationId);
            finish(State.INITIALIZED, null);
        } catch (IOException e) {
            Logger.warning("Unity Mediation failed to initialize: " + e.getMessage());
            tracker.onInitializeFailed(gameId, installationId);
            diagnosticTracker.reportSdkInitializationFailed(gameId, null, e.getMessage());
            finish(State.FAILED, e.getMessage());
        }
    }

    private void finish(State result, String message) {
        List<IInitializationListener> listeners;
        synchronized (this) {
            state = result;
            failureMessage = message;
            // Copied and cleared under the lock and notified outside it; a listener added after
            // this sees the ended state and is notified directly, so none is missed or told twice.
            listeners = new ArrayList<>(waitingListeners);
            waitingListeners.clear();
        }
        for (IInitializationListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(IInitializationListener listener) {
        // Every failure is reported as NETWORK_ERROR; the message is read into a local before
        // posting.
        if (state == State.INITIALIZED) {
            mainThreadHandler.mainHandler.post(listener::onInitializationComplete);
        } else {
            String message = failureMessage;
            mainThreadHandler.mainHandler.post(() -> listener.onInitializationFailed(SdkInitializationError.NETWORK_ERROR, message));
        }
    }
}
