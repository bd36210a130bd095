package com.unity3d.mediation.tracking;

/**
 * Identifies one ad unit load request for the line-item and waterfall tracking events.
 */
public interface RequestInfoProvider {
    String getRequestId();

    String getAdUnitFormat();

    String getWaterfallId();

    String getAbVariantId();
}
