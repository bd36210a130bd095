/*
 * Relays one interstitial's show events from an ad network adapter to the publisher's show
 * listener and to tracking. Each publisher callback is posted to the activity's UI thread, while
 * the tracking call runs on whatever thread the adapter used. Close and failure both return the
 * ad's shared state to UNLOADED before posting the callback, so the listener never sees the old
 * state. Impression data comes from a builder that this callback stamps and builds once per
 * impression.
 */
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
    public final String lineItemId;
    public final AdNetwork adNetwork;
    public final String adUnitId;
    public final String gameId;
    /**
     * Shared builder: each impression overwrites its id and timestamp before building, so it holds
     * the last impression's values.
     */
    public final ImpressionData.Builder impressionBuilder;
    public final RequestInfoProvider requestInfo;
    /**
     * Used only to move work onto the UI thread through runOnUiThread, which runs the task at once
     * if the caller is already on that thread.
     */
    public final Activity activity;
    public final Enums.UsageType usageType;

    public final String installationId;

    public final String sdkVersion;
    public final boolean impressionDataEnabled;

    public InterstitialShowCallback(InterstitialAd interstitialAd,
                                    IInterstitialAdShowListener showListener,
                                    TrackingListener showTracker,
                                    MetricsReporter errorTracker,
                                    String lineItemId,
                                    AdNetwork adNetwork,
                                    String adUnitId,
                                    String gameId,
                                    ImpressionData.Builder impressionBuilder,
                                    RequestInfoProvider requestInfo,
                                    boolean impressionDataEnabled,
                                    String sdkVersion,
                                    Enums.UsageType usageType,
                                    String installationId,
                                    Activity activity) {
        this.interstitialAd = interstitialAd;
        this.showListener = showListener;
        this.showTracker = showTracker;
        this.errorTracker = errorTracker;
        this.lineItemId = lineItemId;
        this.adNetwork = adNetwork;
        this.adUnitId = adUnitId;
        this.gameId = gameId;
        this.impressionBuilder = impressionBuilder;
        this.impressionDataEnabled = impressionDataEnabled;
        this.requestInfo = requestInfo;
        this.sdkVersion = sdkVersion;
        this.usageType = usageType;
        this.installationId = installationId;
        this.activity = activity;
    }

    @Override
    public void onShown() {
        // The listener call is queued for the UI thread but the tracking call below is not, so
        // tracking may run before the listener is notified.
        activity.runOnUiThread(this::notifyShown);
        showTracker.onAdNetworkShown(lineItemId, adNetwork, requestInfo, gameId, adUnitId, sdkVersion, usageType, installationId);
    }

    @Override
    public void onImpression() {
        if (impressionDataEnabled) {
            // A fresh random id and the current time in epoch milliseconds, as a decimal string,
            // are written before the UI-thread task builds the data.
            impressionBuilder.impressionId = UUID.randomUUID().toString();
            impressionBuilder.timestamp = String.valueOf(new Date().getTime());
            activity.runOnUiThread(this::publishImpressionWithData);
        } else {
            // With impression data off, subscribers still get the event, but with null data.
            activity.runOnUiThread(this::publishImpression);
        }

        showTracker.onAdNetworkImpression(lineItemId, adNetwork, requestInfo, gameId, adUnitId, sdkVersion, usageType, installationId);
    }

    @Override
    public void onClicked() {
        activity.runOnUiThread(this::notifyClicked);
        showTracker.onAdNetworkClicked(lineItemId, adNetwork, requestInfo, gameId, adUnitId, sdkVersion, usageType, installationId);
    }

    @Override
    public void onClosed() {
        // The reset happens on the adapter's thread before the close callback is queued, so the
        // state is already UNLOADED when onInterstitialClosed runs.
        interstitialAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(this::notifyClosed);
        showTracker.onAdNetworkCompleted(lineItemId, adNetwork, requestInfo, gameId, adUnitId, sdkVersion, usageType, installationId);
    }

    @Override
    public void onFailed(ShowError error, String message) {
        interstitialAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> notifyFailedShow(error, message));
        // Failures go to the metrics reporter together with the request id, not to the show
        // tracker used by the other events.
        errorTracker.reportShowError(gameId, AdFormat.INTERSTITIAL, adUnitId, requestInfo.getRequestId(), lineItemId, adNetwork, usageType, error);
    }

    private void notifyShown() {
        showListener.onInterstitialShowed(interstitialAd);
    }

    private void publishImpressionWithData() {
        // Builds from the shared builder when the UI thread runs it, so it reflects the id and
        // timestamp written just before posting, unless a later impression overwrote them first.
        ImpressionData impressionData = impressionBuilder.build();
        ImpressionEventPublisher.publish(adUnitId, impressionData);
    }

    private void publishImpression() {
        ImpressionEventPublisher.publish(adUnitId, null);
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
