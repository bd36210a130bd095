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
    void reportSdkError(String error);

    void reportAdUnitEvent(String gameId, AdFormat adFormat, String adUnitId);

    void reportLoadError(String gameId, AdFormat adFormat, String adUnitId, String adUnitInstanceId,
        LoadError error, long loadLatencyMs);

    void reportLineItemLoad(String gameId, AdFormat adFormat, String adUnitId, String adUnitInstanceId,
        AdNetwork adNetwork, Enums.UsageType usageType, long latencyMs);

    void reportLineItemShow(String gameId, AdFormat adFormat, String adUnitId, String adUnitInstanceId,
        AdNetwork adNetwork, String lineItemId, Enums.UsageType usageType, long latencyMs);

    void reportShowError(String gameId, AdFormat adFormat, String adUnitId, String state,
        String adNetworkStr, AdNetwork adNetwork, Enums.UsageType usageType, ShowError error);

    void reportInitializeEvent(String gameId, String state);

    void reportAdNetworkTiming(String gameId, String adUnitId, AdNetwork adNetwork, long latencyMs);

    void reportHeaderBiddingTokenError(String gameId, String adUnitId, AdNetwork adNetwork,
        HeaderBiddingTokenError error, String lineItemId, long latencyMs);

    void reportAdNetworkLoadTime(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, long duration);

    void reportAdapterInitError(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, long duration, String message, AdapterInitializationError error);

    void reportAdNetworkRequest(String gameId, String adUnitId, AdNetwork adNetwork,
        Map<String, String> customData, Enums.UsageType usageType);

    void reportAdUnitError(String gameId, String adUnitId, String adFormat);

    void reportRequestFailure(String gameId, String adUnitId, String errorType, int code);

    void reportAdNetworkEvent(String gameId, String adUnitId, String adNetworkType,
        AdNetwork adNetwork, String lineItemId, String eventType);

    void reportHttpStatus(String gameId, String adUnitId, String lineItemId, String url, int code);

    void reportHttpStatusCodes(String gameId, String adUnitId, String lineItemId,
        String url, int code, int retryNumber);

    void reportAdapterLoadError(String gameId, String adUnitId, String adNetworkType,
        String lineItemId, AdNetwork adNetwork, AdapterLoadError error, String message,
        long loadLatencyMs);

    void reportHttpFailure(String gameId, String adUnitId, String lineItemId, String url,
        String message, int code);

    void setTrackingEnabled(boolean enabled);

    void reportAdUnitAction(String adUnitId, AdFormat adType, String auctionId);

    void reportInitializeResult(String gameId, String auctionId);
}
