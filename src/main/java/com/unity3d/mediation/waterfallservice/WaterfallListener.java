/*
 * Hears each line item's outcome as WaterfallLoaderImpl walks a waterfall: one failure per failed
 * item, and at most one load per walk.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface WaterfallListener<A> {
    void onLineItemFailed(String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType);

    void onLineItemLoaded(A ad, String lineItemId, AdNetwork adNetwork, WaterfallLineItem waterfallLineItem, Enums.UsageType usageType);
}
