/*
 * Carries the revenue and line-item details of one ad impression, as handed to impression
 * listeners. Callers fill the public fields of Builder and call build, which copies each value
 * into final fields.
 */
package com.unity3d.mediation;

/**
 * What an impression earned, from the line item that served the ad.
 */
public class ImpressionData {
    public final String impressionId;
    public final String timestamp;
    public final String adUnitId;
    public final String lineItemId;
    public final String lineItemName;
    public final String adSourceName;
    public final double publisherRevenue;
    /**
     * Builder sets this separately from the double publisherRevenue.
     */
    public final long publisherRevenuePerImpressionInMicros;
    public final String currency;
    public final String revenueAccuracy;

    /**
     * Reads the builder once, here; later changes to the builder do not reach this instance.
     */
    public ImpressionData(Builder builder) {
        this.impressionId = builder.impressionId;
        this.timestamp = builder.timestamp;
        this.adUnitId = builder.adUnitId;
        this.lineItemId = builder.lineItemId;
        this.lineItemName = builder.lineItemName;
        this.adSourceName = builder.adSourceName;
        this.publisherRevenue = builder.publisherRevenue;
        this.publisherRevenuePerImpressionInMicros = builder.publisherRevenuePerImpressionInMicros;
        this.currency = builder.currency;
        this.revenueAccuracy = builder.revenueAccuracy;
    }

    /**
     * Fields left unset build as null, or as zero for the two revenue numbers.
     */
    public static class Builder {
        public String impressionId;
        public String timestamp;
        public String adUnitId;
        public String lineItemId;
        public String lineItemName;
        public String adSourceName;
        public double publisherRevenue;
        public long publisherRevenuePerImpressionInMicros;
        public String currency;
        public String revenueAccuracy;

        public ImpressionData build() {
            return new ImpressionData(this);
        }
    }
}
