/*
 * Builds the SDK's shared services in the constructor, in dependency order, and returns those same
 * instances from its getters. One executor, HTTP client, retry manager, session info and device
 * info are created first. The diagnostic tracker is built on them, then the event tracker, the S2S
 * sender and the instantiation service, all sharing those objects. ServicesImpl, the config loader
 * and the ad loader are built last. applyConfiguration later updates the S2S host name and the
 * retry limit from the server's response.
 */
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.deviceinfo.DeviceInfoCollector;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.retrymanager.RetryManager;
import com.unity3d.mediation.s2s.S2SEventSender;
import com.unity3d.mediation.s2s.S2SSender;
import com.unity3d.mediation.tracking.DiagnosticEventTracker;
import com.unity3d.mediation.tracking.HttpClient;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.OkHttpTrackingClient;
import com.unity3d.mediation.tracking.TrackingEventSender;
import com.unity3d.mediation.tracking.TrackingListener;
import com.unity3d.mediation.utilities.AdvertisingIdProvider;
import com.unity3d.mediation.utilities.AdvertisingIdSource;
import com.unity3d.mediation.waterfallservice.WaterfallLoaderImpl;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MediationSdkImpl implements MediationSdk {
    public static MediationSdk instance;

    public final ExecutorService executor;

    public final HttpClient httpClient;
    public final MetricsReporter diagnosticTracker;
    public final S2SSender s2sSender;
    public final TrackingListener tracker;

    public final AdvertisingIdSource advertisingIdSource;
    public final AdUnitConfigLoader configLoader;
    public final AdLoader adLoader;
    public final HeaderBiddingManager tokenRegistry;
    public final InstallationInfo services;

    public final InstantiationService instantiationService;
    public final RetryManager retryManager;
    public final SessionInfo sessionInfo;

    public final DeviceInfoProvider deviceInfo;

    public final ContextHolder contextHolder;
    public final MainThreadHandler mainThreadHandler;

    public MediationSdkImpl(Context context) {
        // A fixed pool of eight threads, shared by ServicesImpl and the waterfall loader.
        final int EXECUTOR_SIZE = 8;
        executor = Executors.newFixedThreadPool(EXECUTOR_SIZE, new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // incrementAndGet starts at 1, so threads are named unity-mediation-thread-1,
                // unity-mediation-thread-2, and so on.
                final String name = String.format(Locale.ENGLISH, "%s-%d", "unity-mediation-thread", counter.incrementAndGet());
                return new Thread(runnable, name);
            }
        });

        this.httpClient = new OkHttpTrackingClient();
        this.retryManager = new RetryManager();
        this.sessionInfo = new SessionInfo();
        this.deviceInfo = new DeviceInfoCollector(context);

        String diagEndpoint = "https://mediation-tracking.example/api/v2/diagnostic";

        // Built before the event tracker, the instantiation service, the token registry and the ad
        // loader, since each of them takes it.
        diagnosticTracker = new DiagnosticEventTracker(diagEndpoint, httpClient, sessionInfo, deviceInfo);

        // The system property unity.mediation.tracking.url overrides the default tracking
        // endpoint; the diagnostic endpoint above has no override.
        String trackingEndpoint = System.getProperty("unity.mediation.tracking.url", "https://mediation-tracking.example");

        // The tracker and the S2S sender share retryManager, so the retry limit set in
        // applyConfiguration applies to both.
        tracker = new TrackingEventSender(trackingEndpoint, sessionInfo, httpClient, diagnosticTracker, deviceInfo, retryManager);

        s2sSender = new S2SEventSender(sessionInfo, httpClient, retryManager);

        advertisingIdSource = new AdvertisingIdProvider();

        instantiationService = AdUtils.createInstantiationService(httpClient, sessionInfo, diagnosticTracker, false, advertisingIdSource, deviceInfo);

        tokenRegistry = new TokenRegistryImpl(diagnosticTracker);
        contextHolder = new ContextHolder(context);
        mainThreadHandler = new MainThreadHandler();

        // Must come before adLoader, which takes services as its InstallationInfo.
        services = new ServicesImpl(this, instantiationService, tokenRegistry, tracker, diagnosticTracker, contextHolder, mainThreadHandler, executor, context);
        configLoader = new AdUnitConfigurationLoader(instantiationService, tracker);
        // The waterfall loader runs on the shared executor. AdLoaderImpl casts it back to
        // WaterfallLoaderImpl.
        adLoader = new AdLoaderImpl(diagnosticTracker, tracker, new WaterfallLoaderImpl(executor, diagnosticTracker), services);
    }

    @Override
    public DeviceInfoProvider getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public HeaderBiddingManager getTokenRegistry() {
        return tokenRegistry;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public TrackingListener getTracker() {
        return tracker;
    }

    @Override
    public S2SSender getS2SSender() {
        return s2sSender;
    }

    @Override
    public InstallationInfo getServices() {
        return services;
    }

    @Override
    public AdLoader getAdLoader() {
        return adLoader;
    }

    @Override
    public MetricsReporter getDiagnosticTracker() {
        return diagnosticTracker;
    }

    @Override
    public AdvertisingIdSource getAdvertisingIdSource() {
        return advertisingIdSource;
    }

    @Override
    public AdUnitConfigLoader getConfigLoader() {
        return configLoader;
    }

    @Override
    public void applyConfiguration(Sdk.HostNames hostNames, Sdk.InitializationResponse.SdkConfiguration configuration) {
        ((S2SEventSender) s2sSender).hostname = hostNames.getS2SHostname();

        // The host name is always applied, but the retry limit changes only when a configuration
        // is present. The long retry count is narrowed with an int cast.
        if (configuration != null) {
            retryManager.maxRetries = (int) configuration.getHttpMaxNumRetries();
        }
    }
}
