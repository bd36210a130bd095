/*
 * Turns a ConfigurationResponse into a Waterfall. The id comes from the ad unit's waterfall, and
 * there is one WaterfallLineItem per configured line item, with its fields and item parameters
 * copied. A null response gives a null id and no line items.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.waterfallservice.Waterfall;
import com.unity3d.mediation.waterfallservice.WaterfallLineItem;

import java.util.ArrayList;
import java.util.List;

public class WaterfallFactory {
    public final Sdk.ConfigurationResponse response;

    /**
     * Replaced on each build call.
     */
    public Waterfall.Builder builder;

    public WaterfallFactory(Sdk.ConfigurationResponse response) {
        this.response = response;
        builder = new Waterfall.Builder();
    }

    public Waterfall build() {
        // A fresh builder is made each call, so repeated builds do not add up line items. Three
        // configured items give three line items every time.
        builder = new Waterfall.Builder();
        builder.waterfallId = createWaterfallId();
        builder.lineItems.addAll(createWaterfallLineItems());
        return new Waterfall(builder);
    }

    private String createWaterfallId() {
        String uuid = null;
        if (response != null) {
            Sdk.ConfigurationResponse.Waterfall waterfall = response.getAdUnit().getWaterfall();
            if (waterfall != null) {
                // The id stays null when the response or its waterfall is null.
                uuid = waterfall.getWaterfallId();
            }
        }
        return uuid;
    }

    private List<WaterfallLineItem> createWaterfallLineItems() {
        List<WaterfallLineItem> lineItems = new ArrayList<>();
        if (response != null) {
            Sdk.ConfigurationResponse.AdUnit unit = response.getAdUnit();
            if (unit != null) {
                // Line items keep the configuration's order, and duplicate entries are kept.
                List<Sdk.ConfigurationResponse.LineItem> configLineItems = unit.getWaterfall().getLineItemsList();
                for (Sdk.ConfigurationResponse.LineItem configLineItem : configLineItems) {
                    WaterfallLineItem.Builder builder = new WaterfallLineItem.Builder();

                    if (response != null) {
                        builder.lineItemId = configLineItem.getLineItemId();
                        builder.adNetwork = AdUtils.toAdNetwork(configLineItem.getAdNetwork());
                        builder.pubRev = configLineItem.getPubRev();
                        // The per-impression revenue in micros is copied as is, beside pubRev.
                        builder.pubRevPerImpressionInMicros = configLineItem.getPubRevPerImpressionInMicros();
                        builder.currency = configLineItem.getPubRevCurrency();
                        builder.pubRevAccuracy = configLineItem.getPubRevAccuracy();
                        builder.lineItemName = configLineItem.getLineItemName();
                        builder.lineItemPriorityType = configLineItem.getLineItemPriorityType();
                        builder.usageType = configLineItem.getLineItemUsageType();

                        // The item parameters are added into the builder's own initParameters map.
                        builder.initParameters.putAll(configLineItem.getItemParametersMap());
                    }

                    lineItems.add(new WaterfallLineItem(builder));
                }
            }
        }
        return lineItems;
    }
}
