/*
 * Stores the values given to its constructor and returns them unchanged through the
 * RequestInfoProvider getters used for tracking events.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.SessionInfo;

/**
 * The ids of one ad unit load request.
 */
public class RequestInfo implements RequestInfoProvider {
    /**
     * Public and outside the RequestInfoProvider interface, unlike the four private ids.
     */
    public final SessionInfo instanceIdProvider;
    private final String requestId;
    private final String adUnitFormat;
    private final String waterfallId;
    private final String abVariantId;

    public RequestInfo(SessionInfo instanceIdProvider, String requestId, String adUnitFormat,
        String waterfallId, String abVariantId) {
        this.instanceIdProvider = instanceIdProvider;
        this.requestId = requestId;
        this.adUnitFormat = adUnitFormat;
        this.waterfallId = waterfallId;
        this.abVariantId = abVariantId;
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
