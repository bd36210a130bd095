package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.SessionInfo;

/**
 * The ids of one ad unit load request; an absent value is the empty string.
 */
public class RequestInfo implements RequestInfoProvider {
    public final SessionInfo instanceIdProvider;
    private final String requestId;
    private final String adUnitFormat;
    private final String waterfallId;
    private final String abVariantId;

    public RequestInfo(SessionInfo instanceIdProvider, String requestId, String adUnitFormat,
        String waterfallId, String abVariantId) {
        this.instanceIdProvider = instanceIdProvider;
        this.requestId = requestId == null ? "" : requestId;
        this.adUnitFormat = adUnitFormat == null ? "" : adUnitFormat;
        this.waterfallId = waterfallId == null ? "" : waterfallId;
        this.abVariantId = abVariantId == null ? "" : abVariantId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getAdUnitFormat() {
        return adUnitFormat;
    }

    @Override
    public String getWaterfallId() {
        return waterfallId;
    }

    @Override
    public String getAbVariantId() {
        return abVariantId;
    }
}
