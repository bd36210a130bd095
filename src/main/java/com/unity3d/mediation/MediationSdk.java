/*
 * Gathers, one getter each, the shared services that ad units and initialization draw on, such as
 * the executor, trackers, token registry, ad loader and configuration loader; applyConfiguration
 * takes the host names and SDK settings of an initialization response, and ServicesImpl calls it
 * before it initializes adapters.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.s2s.S2SSender;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.TrackingListener;
import com.unity3d.mediation.utilities.AdvertisingIdSource;

import java.util.concurrent.ExecutorService;

public interface MediationSdk {
    DeviceInfoProvider getDeviceInfo();

    HeaderBiddingManager getTokenRegistry();

    ExecutorService getExecutor();

    TrackingListener getTracker();

    S2SSender getS2SSender();

    InstallationInfo getServices();

    AdLoader getAdLoader();

    MetricsReporter getDiagnosticTracker();

    AdvertisingIdSource getAdvertisingIdSource();

    AdUnitConfigLoader getConfigLoader();

    void applyConfiguration(Sdk.HostNames hostNames, Sdk.InitializationResponse.SdkConfiguration configuration);
}
