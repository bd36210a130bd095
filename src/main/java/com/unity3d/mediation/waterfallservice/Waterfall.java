package com.unity3d.mediation.waterfallservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The line items of an ad unit's configuration, in the order they are tried.
 */
public class Waterfall {
    public final String waterfallId;
    public final List<WaterfallLineItem> lineItems;

    public Waterfall(Builder builder) {
        this.waterfallId = builder.waterfallId;
        this.lineItems = Collections.unmodifiableList(new ArrayList<>(builder.lineItems));
    }

    public static class Builder {
        public String waterfallId;
        public final List<WaterfallLineItem> lineItems = new ArrayList<>();
    }
}
