/*
 * Runs an ad unit's waterfall load and reports its progress. load first records the waterfall
 * request, then passes WaterfallLoaderImpl a listener. That listener reports each failed line item
 * and each received ad to the tracker. For a received ad it also sends a load diagnostic and
 * passes the ad and its line item to the request's load callback. load needs waterfallLoader to be
 * a WaterfallLoaderImpl, loadCallback to be an AdUnitRequest.AdLoadCallback and requestInfo to be
 * a RequestInfo, or a ClassCastException is thrown.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.ad.IMediationAd;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdShowListener;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.RequestInfo;
import com.unity3d.mediation.tracking.RequestInfoProvider;
import com.unity3d.mediation.tracking.TrackingListener;
import com.unity3d.mediation.waterfallservice.Waterfall;
import com.unity3d.mediation.waterfallservice.WaterfallLineItem;
import com.unity3d.mediation.waterfallservice.WaterfallListener;
import com.unity3d.mediation.waterfallservice.WaterfallLoader;
import com.unity3d.mediation.waterfallservice.WaterfallLoaderImpl;

public class AdLoaderImpl implements AdLoader {
    public final MetricsReporter diagnosticTracker;
    public final TrackingListener tracker;
    public final InstallationInfo installationProvider;
    public final WaterfallLoader waterfallLoader;

    public AdLoaderImpl(
            MetricsReporter diagnosticTracker,
            TrackingListener tracker,
            WaterfallLoader waterfallLoader,
            InstallationInfo installationProvider) {
        this.diagnosticTracker = diagnosticTracker;
        this.tracker = tracker;
        this.waterfallLoader = waterfallLoader;
        this.installationProvider = installationProvider;
    }

    /**
     * Game id, ad unit id, sdk version and installation id are read again inside each callback, so
     * every tracking event for one load carries the same identifiers. The waterfall loader also
     * gets the instance id from the RequestInfo cast.
     */
    @Override
    public <L extends IMediationAdLoadListener, S extends IMediationAdShowListener, A extends IMediationAd<L, S>>
    void load(Waterfall waterfall, AdUnitInfo loadCallback, AdUnitRequest<L, S, A> adUnitRequest, RequestInfoProvider requestInfo, String sdkVersion, long loadStartTime) {
        // Sent before the waterfall loader is called, so the request is recorded even if starting
        // the load throws.
        tracker.onWaterfallRequested(
                requestInfo,
                adUnitRequest.services.getGameId(),
                adUnitRequest.getAdUnitId(),
                sdkVersion,
                installationProvider.getInstallationId());

        ((WaterfallLoaderImpl) waterfallLoader).loadWaterfall(new WaterfallListener<A>() {
            @Override
            public void onLineItemFailed(String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType) {
                // Only the tracker hears of a failed line item; the load callback is not called
                // here.
                tracker.onAdNetworkRequestFailed(
                        lineItemId, adNetwork, requestInfo, adUnitRequest.services.getGameId(),
                        adUnitRequest.getAdUnitId(), sdkVersion, usageType, installationProvider.getInstallationId());
            }

            @Override
            public void onLineItemLoaded(A ad, String lineItemId, AdNetwork adNetwork, WaterfallLineItem waterfallLineItem, Enums.UsageType usageType) {
                tracker.onAdNetworkAdReceived(
                        lineItemId, adNetwork, requestInfo, adUnitRequest.services.getGameId(),
                        adUnitRequest.getAdUnitId(), sdkVersion, usageType, installationProvider.getInstallationId());
                // The diagnostic takes its usage type from waterfallLineItem.usageType, while the
                // tracker event above uses the callback's usageType parameter. loadStartTime is
                // passed through unchanged.
                diagnosticTracker.reportAdUnitLoaded(adUnitRequest.services.getGameId(), adUnitRequest.getAdUnitType(), adUnitRequest.getAdUnitId(), requestInfo.getRequestId(), adNetwork, lineItemId, waterfallLineItem.usageType, loadStartTime);
                ((AdUnitRequest.AdLoadCallback) loadCallback).onAdLoaded(ad, waterfallLineItem);
            }
        }, adUnitRequest.getAdLoaderFactory(), waterfall, ((RequestInfo) requestInfo).instanceIdProvider.getInstanceId(), adUnitRequest.services.getGameId(), adUnitRequest.getAdUnitId(), 30000L);
    }
}
