/*
 * Static helpers shared by the mediation code: ad network name mapping, elapsed-time and timestamp
 * calculation, adapter version lookup through the adapters manager, and the choice of
 * instantiation service. Version lookups first convert the proto network name with toAdNetwork, so
 * any name it cannot map is looked up as UNKNOWN.
 */
package com.unity3d.mediation.ad;

import android.os.SystemClock;

import com.google.protobuf.Timestamp;
import com.unity3d.mediation.RetryCache;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.instantiationservice.StubInstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.tracking.HttpClient;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.utilities.AdvertisingIdSource;

public final class AdUtils {
  public static final String getAdNetworkName(AdNetwork adNetwork) {
    // A null network is reported by the name of UNKNOWN rather than throwing.
    return adNetwork == null ? AdNetwork.UNKNOWN.name() : adNetwork.name();
  }

  public static long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  // A start time of 0 means nothing was recorded, so no time has elapsed.
  public static long elapsedSince(long elapsedRealtimeMs) {
    if (elapsedRealtimeMs == 0L) {
      return 0L;
    }
    // Example: started at 5000 ms of uptime and now 7500, so 2500 ms have passed.
    return SystemClock.elapsedRealtime() - elapsedRealtimeMs;
  }

  public static InstantiationService createInstantiationService(HttpClient httpClient, SessionInfo sessionInfo, MetricsReporter mediationMetricsReporter, boolean isTestQa, AdvertisingIdSource idSource, DeviceInfoProvider deviceInfo)
  {
    InstantiationService instantiate;
    // The QA flag swaps in the stub service and skips the HTTP client setup entirely.
    if (isTestQa) {
      instantiate = new StubInstantiationService();
    } else {
      // The endpoint comes from a JVM system property when it is set, else the built-in default;
      // each call builds a new RetryCache.
      instantiate = new InstantiationServiceClient(System.getProperty("unity.mediation.instantiation.url", "https://instantiation.mediation.example/v1"), httpClient, sessionInfo, mediationMetricsReporter, idSource, deviceInfo, new RetryCache());
    }
    return instantiate;
  }

  public static String getAdapterVersion(Enums.AdNetworkName sourceAdNetwork)
  {
    AdapterSummary adapterInfo = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdNetwork(sourceAdNetwork));

    // Both lookups fall back to "N/A" when the manager has no summary; this one returns the
    // adapter's own version, while getSdkVersion returns the network SDK's.
    return adapterInfo == null ? "N/A" : adapterInfo.adapterSDKVersion;
  }

  public static String getSdkVersion(Enums.AdNetworkName sourceAdNetwork)
  {
    AdapterSummary adapterInfo = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdNetwork(sourceAdNetwork));

    return adapterInfo == null ? "N/A" : adapterInfo.adNetworkSDKVersion;
  }

  public static Timestamp currentTimestamp()
  {
    long timeMillis = System.currentTimeMillis();
    long timeSeconds = timeMillis / 1000L;
    // Splits the milliseconds into whole seconds plus the leftover as nanos: 1234567 ms gives 1234
    // s and 567 × 1000000 = 567000000 ns, below one billion, so the int cast keeps the value.
    long nanoSeconds = (timeMillis - timeSeconds * 1000L) * 1000000L;
    return Timestamp.newBuilder().setSeconds(timeSeconds).setNanos((int) nanoSeconds).build();
  }

  public static AdNetwork toAdNetwork(Enums.AdNetworkName adNetworkName) {
    // Null and any name not listed below both map to UNKNOWN.
    if (adNetworkName == null) return AdNetwork.UNKNOWN;
    switch (adNetworkName) { case ADMOB: 
      return AdNetwork.ADMOB;
    case FACEBOOK: 
      return AdNetwork.FACEBOOK;
    case UNITY: 
      return AdNetwork.UNITY;
    case MOPUB: 
      return AdNetwork.MOPUB;
    case ADCOLONY: 
      return AdNetwork.ADCOLONY;
    case IRONSOURCE: 
      return AdNetwork.IRONSOURCE;
    case APPLOVIN: 
      return AdNetwork.APPLOVIN;
    case VUNGLE: 
      return AdNetwork.VUNGLE;
    }
    return AdNetwork.UNKNOWN;
  }
}
