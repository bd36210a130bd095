/*
 * Holds one waterfall line item. Its fields are set one by one on the public Builder, then copied
 * by the constructor into final fields. WaterfallLoaderImpl passes initParameters to the network's
 * loader, and passes the id, network and usage type to the listener and the metrics.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad network placement of a waterfall, with its revenue data and its adapter parameters.
 */
public class WaterfallLineItem {
    public final String lineItemId;
    public final AdNetwork adNetwork;
    public final double pubRev;
    public final long pubRevPerImpressionInMicros;
    public final String currency;
    public final String pubRevAccuracy;
    public final String lineItemName;
    public final String lineItemPriorityType;
    public final Enums.UsageType usageType;
    public final Map<String, String> initParameters;

    public WaterfallLineItem(Builder builder) {
        this.lineItemId = builder.lineItemId;
        this.adNetwork = builder.adNetwork;
        this.pubRev = builder.pubRev;
        this.pubRevPerImpressionInMicros = builder.pubRevPerImpressionInMicros;
        this.currency = builder.currency;
        this.pubRevAccuracy = builder.pubRevAccuracy;
        this.lineItemName = builder.lineItemName;
        this.lineItemPriorityType = builder.lineItemPriorityType;
        this.usageType = builder.usageType;
        // Copies the map, so parameters put into the builder afterwards do not reach this item.
        this.initParameters = new HashMap<>(builder.initParameters);
    }

    /**
     * Unset fields keep Java defaults (null, 0, 0.0); the constructor checks none of them.
     */
    public static class Builder {
        public String lineItemId;
        public AdNetwork adNetwork;
        public double pubRev;
        public long pubRevPerImpressionInMicros;
        public String currency;
        public String pubRevAccuracy;
        public String lineItemName;
        public String lineItemPriorityType;
        public Enums.UsageType usageType;
        public final Map<String, String> initParameters = new HashMap<>();
    }
}
