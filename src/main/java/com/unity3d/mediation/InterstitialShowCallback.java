package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialShowListener;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.RequestInfoProvider;
import com.unity3d.mediation.tracking.TrackingListener;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.Date;
import java.util.UUID;

public class InterstitialShowCallback implements IMediationInterstitialShowListener {

    public final InterstitialAd interstitialAd;

    public final IInterstitialAdShowListener showListener;

    public final TrackingListener showTracker;
    public final MetricsReporter errorTracker;
    public final String placementId;
    public final AdNetwork adNetwork;
    public final String adSourceId;
    public final String auctionId;
    public final ImpressionData.Builder impressionBuilder;
    public final RequestInfoProvider requestInfo;
    public final Activity activity;
    public final Enums.UsageType usageType;

    public final String tag;

    public final String sessionId;
    public final boolean impressionDataEnabled;

    public InterstitialShowCallback(InterstitialAd interstitialAd,
                                    IInterstitialAdShowListener showListener,
                                    TrackingListener showTracker,
                                    MetricsReporter errorTracker,
                                    String placementId,
                                    AdNetwork adNetwork,
                                    String adSourceId,
                                    String auctionId,
                                    ImpressionData.Builder impressionBuilder,
                                    RequestInfoProvider requestInfo,
                                    boolean impressionDataEnabled,
                                    String sessionId,
                                    Enums.UsageType usageType,
                                    String tag,
                                    Activity activity) {
        this.interstitialAd = interstitialAd;
        this.showListener = showListener;
        this.showTracker = showTracker;
        this.errorTracker = errorTracker;
        this.placementId = placementId;
        this.adNetwork = adNetwork;
        this.adSourceId = adSourceId;
        this.auctionId = auctionId;
        this.impressionBuilder = impressionBuilder;
        this.impressionDataEnabled = impressionDataEnabled;
        this.requestInfo = requestInfo;
        this.sessionId = sessionId;
        this.usageType = usageType;
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public void onShown() {
        activity.runOnUiThread(this::notifyShown);
        showTracker.onAdNetworkShown(placementId, adNetwork, requestInfo, auctionId, adSourceId, sessionId, usageType, tag);
    }

    @Override
    public void onImpression() {
        if (impressionDataEnabled) {
            impressionBuilder.impressionId = UUID.randomUUID().toString();
            impressionBuilder.timestamp = String.valueOf(new Date().getTime());
            activity.runOnUiThread(this::publishImpressionWithData);
        } else {
            activity.runOnUiThread(this::publishImpression);
        }

        showTracker.onAdNetworkImpression(placementId, adNetwork, requestInfo, auctionId, adSourceId, sessionId, usageType, tag);
    }

    @Override
    public void onClicked() {
        activity.runOnUiThread(this::notifyClicked);
        showTracker.onAdNetworkClicked(placementId, adNetwork, requestInfo, auctionId, adSourceId, sessionId, usageType, tag);
    }

    @Override
    public void onClosed() {
        interstitialAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(this::notifyClosed);
        showTracker.onAdNetworkCompleted(placementId, adNetwork, requestInfo, auctionId, adSourceId, sessionId, usageType, tag);
    }

    @Override
    public void onFailed(ShowError error, String message) {
        interstitialAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> notifyFailedShow(error, message));
        errorTracker.reportShowError(auctionId, AdFormat.INTERSTITIAL, adSourceId, requestInfo.getRequestId(), placementId, adNetwork, usageType, error);
    }

    private void notifyShown() {
        showListener.onInterstitialShowed(interstitialAd);
    }

    private void publishImpressionWithData() {
        ImpressionData impressionData = impressionBuilder.build();
        ImpressionEventPublisher.publish(adSourceId, impressionData);
    }

    private void publishImpression() {
        ImpressionEventPublisher.publish(adSourceId, null);
    }

    private void notifyClicked() {
        showListener.onInterstitialClicked(interstitialAd);
    }

    private void notifyClosed() {
        showListener.onInterstitialClosed(interstitialAd);
    }

    private void notifyFailedShow(ShowError error, String message) {
        showListener.onInterstitialFailedShow(interstitialAd, error, message);
    }
}
