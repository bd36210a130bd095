/*
 * Declares where the mediation SDK reports metrics about its own operation: ad unit loads and
 * shows and their errors, adapter initialization, header bidding token failures, waterfall depths,
 * rewards and failed requests. The methods carry values such as the game and ad unit ids, request
 * ids, error objects and latencies or durations in milliseconds. TrackingEventSender calls only
 * reportHttpFailure, and only when a tracking event is not delivered. Nothing is returned, so
 * callers cannot tell whether a report was recorded.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.Map;

public interface MetricsReporter {
    void setSessionId(String sessionId);

    void reportAdUnitEvent(String gameId, AdFormat adFormat, String adUnitId);

    void reportLoadError(String gameId, AdFormat adFormat, String adUnitId, String adRequestId,
        LoadError error, long loadLatencyMs);

    void reportAdUnitShown(String gameId, AdFormat adFormat, String adUnitId, String adRequestId,
        AdNetwork adNetwork, Enums.UsageType usageType, long latencyMs);

    void reportAdUnitLoaded(String gameId, AdFormat adFormat, String adUnitId, String adRequestId,
        AdNetwork adNetwork, String lineItemId, Enums.UsageType usageType, long latencyMs);

    void reportShowError(String gameId, AdFormat adFormat, String adUnitId, String adRequestId,
        String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType, ShowError error);

    void reportInitializeEvent(String gameId, String adUnitId);

    void reportAdNetworkTiming(String gameId, String adUnitId, AdNetwork adNetwork, long latencyMs);

    void reportHeaderBiddingTokenError(String gameId, String adUnitId, AdNetwork adNetwork,
        HeaderBiddingTokenError error, String message, long latencyMs);

    void reportAdapterInitSuccess(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, long duration);

    void reportAdapterInitError(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, long duration, String message, AdapterInitializationError error);

    void reportAdapterInitCalled(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, Enums.UsageType usageType);

    void reportSdkInitializationFailed(String gameId, String adUnitId, String message);

    void reportRequestFailure(String gameId, String adUnitId, String url, int code);

    void reportUserRewarded(String gameId, String adUnitId, String adRequestId,
        AdNetwork adNetwork, String rewardType, String rewardAmount);

    void reportWaterfallTotalDepth(String gameId, String adUnitId, String loadId, String waterfallId, int depth);

    void reportWaterfallLoadedDepth(String gameId, String adUnitId, String loadId,
        String waterfallId, int totalDepth, int loadedDepth);

    void reportAdapterLoadError(String gameId, String adUnitId, String lineItemId,
        String adRequestId, AdNetwork adNetwork, AdapterLoadError error, String message,
        long loadLatencyMs);

    /**
     * TrackingEventSender passes the HTTP status message and status code for a response that was
     * not successful. When the call failed without a response, it passes the exception's
     * toString() with code 0, so code 0 marks the exception path. loadId is a fixed UUID string
     * for ad unit and initialization events, and the provider's request id for line item and
     * waterfall events.
     */
    void reportHttpFailure(String gameId, String adUnitId, String loadId, String url,
        String message, int code);

    void setTrackingEnabled(boolean enabled);

    void reportAdUnitAction(String gameId, AdFormat adFormat, String adUnitId);

    void reportInstantiationServiceParseError(String gameId, String adUnitId);
}
