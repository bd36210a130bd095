package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.tracking.MetricsReporter;

import java.util.Map;

/**
 * Reports the outcome and duration of one adapter's initialization to the log and the metrics
 * reporter. Timing starts when this object is built, so build it right before initialization
 * starts.
 */
public class AdapterInitializationListener implements IMediationInitializationListener {

    public final MetricsReporter tracker;
    public final String gameId;
    public final Enums.AdNetworkName adNetworkName;
    public final String adapterVersion;
    public final String sdkVersion;
    public final Map<String, String> parameters;
    /**
     * Uses the same clock as the elapsed time in the callbacks, so both results are durations
     * since construction.
     */
    public final long startTime = AdUtils.elapsedRealtime();

    /**
     * Creates an instance of the AdapterInitializationListener class.
     * @param gameId The game id reported with the initialization result.
     * @param parameters A set of parameters associated with an ad adapter.
     * @param adapter The adapter whose ad network is reported.
     * @param mediationMetricsReporter Mediation metrics reporter.
     */
    public AdapterInitializationListener(String gameId, Map<String, String> parameters, MediationAdapter adapter, MetricsReporter mediationMetricsReporter) {
        this.adNetworkName = adapter.getNetworkName();
        // Both versions fall back to "N/A" when the adapters manager has no info for this network.
        this.adapterVersion = AdUtils.getAdapterVersion(adapter.getNetworkName());
        this.sdkVersion = AdUtils.getSdkVersion(adapter.getNetworkName());
        this.parameters = parameters;
        this.tracker = mediationMetricsReporter;
        this.gameId = gameId;
    }

    /**
     * Called when an ad adapter is successfully initialized.
     */
    @Override
    public void onInitialized() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        String message = adNetworkName + " adapter initialized. Adapter Version: " + adapterVersion + ". SDK Version: " + sdkVersion + ".";
        Logger.info(message);
        tracker.reportAdapterInitSuccess(this.gameId, "00000000-0000-0000-0000-000000000000", AdUtils.toAdNetwork(adNetworkName), parameters, elapsed);
    }

    /**
     * Called when an ad adapter fails to initialize.
     * @param error AdapterInitializationError to describe the reason for initialization failure.
     * @param message Error message string describing the reason for initialization failure.
     */
    @Override
    public void onFailed(AdapterInitializationError error, String message) {
        // The warning leaves out the error and message; only the tracker receives them.
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        String warning = adNetworkName + " adapter failed to initialize. Adapter Version: " + adapterVersion + ". SDK Version: " + sdkVersion + ".";
        Logger.warning(warning);
        tracker.reportAdapterInitError(this.gameId, "00000000-0000-0000-0000-000000000000", AdUtils.toAdNetwork(adNetworkName), parameters, elapsed, message, error);
    }
}
