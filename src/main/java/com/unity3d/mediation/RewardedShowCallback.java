/*
 * Each adapter event is passed to the app's listener through runOnUiThread, while the tracking
 * call runs at once on the adapter's calling thread. Close and show failure put the ad unit back
 * to UNLOADED, so another load is needed before the next show. Impression events publish
 * impression data built from the show's builder, and a reward also goes to diagnostics and, when
 * an S2S host is configured, to the server through the retry manager. One impression id per
 * callback ties the published impression data to the S2S reward event.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.unity3d.mediation.retrymanager.RetryManager;
import com.unity3d.mediation.s2s.S2SEventCallback;
import com.unity3d.mediation.s2s.S2SEventSender;
import com.unity3d.mediation.s2s.S2SSendLambda;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;
import com.unity3d.mediation.tracking.MetricsReporter;
import com.unity3d.mediation.tracking.RequestInfoProvider;
import com.unity3d.mediation.tracking.TrackingListener;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfallservice.WaterfallLineItem;

import java.util.Date;
import java.util.UUID;

/**
 * Forwards a rewarded ad's show to the app and reports it, as InterstitialShowCallback does for interstitials,
 * and sends the reward to the app, the trackers and the publisher's server.
 */
public class RewardedShowCallback implements IMediationRewardedShowListener {
    private final RewardedAd rewardedAd;
    private final IRewardedAdShowListener showListener;
    private final TrackingListener tracker;
    private final MetricsReporter diagnosticTracker;
    private final S2SEventSender s2sSender;
    private final WaterfallLineItem lineItem;
    private final String adUnitId;
    private final String gameId;
    private final ImpressionData.Builder impressionBuilder;
    private final RequestInfoProvider requestInfo;
    private final boolean impressionDataEnabled;
    private final String sdkVersion;
    private final String installationId;
    private final Activity activity;
    /**
     * Made once per callback, hence per show; repeated impressions and rewards of one show share
     * it.
     */
    private final String impressionId = UUID.randomUUID().toString();

    /**
     * Values are captured at show time, so events keep reporting this show's line item and request
     * even after the unit loads again.
     */
    public RewardedShowCallback(RewardedAd rewardedAd, IRewardedAdShowListener showListener, TrackingListener tracker,
                                MetricsReporter diagnosticTracker, S2SEventSender s2sSender, WaterfallLineItem lineItem,
                                String adUnitId, String gameId, ImpressionData.Builder impressionBuilder,
                                RequestInfoProvider requestInfo, boolean impressionDataEnabled, String sdkVersion,
                                String installationId, Activity activity) {
        this.rewardedAd = rewardedAd;
        this.showListener = showListener;
        this.tracker = tracker;
        this.diagnosticTracker = diagnosticTracker;
        this.s2sSender = s2sSender;
        this.lineItem = lineItem;
        this.adUnitId = adUnitId;
        this.gameId = gameId;
        this.impressionBuilder = impressionBuilder;
        this.requestInfo = requestInfo;
        this.impressionDataEnabled = impressionDataEnabled;
        this.sdkVersion = sdkVersion;
        this.installationId = installationId;
        this.activity = activity;
    }

    @Override
    public void onShown() {
        activity.runOnUiThread(() -> showListener.onRewardedShowed(rewardedAd));
        tracker.onAdNetworkShown(lineItem.lineItemId, lineItem.adNetwork, requestInfo, gameId, adUnitId, sdkVersion, lineItem.usageType, installationId);
    }

    @Override
    public void onImpression() {
        // With impression data turned off, listeners are still called, with null data.
        ImpressionData impressionData = null;
        if (impressionDataEnabled) {
            impressionBuilder.impressionId = impressionId;
            // Milliseconds since the epoch, as a decimal string; each impression call rebuilds
            // with a fresh timestamp but the same id.
            impressionBuilder.timestamp = String.valueOf(new Date().getTime());
            impressionData = impressionBuilder.build();
        }
        // An effectively final copy for the lambda.
        ImpressionData published = impressionData;
        activity.runOnUiThread(() -> ImpressionEventPublisher.publish(adUnitId, published));
        tracker.onAdNetworkImpression(lineItem.lineItemId, lineItem.adNetwork, requestInfo, gameId, adUnitId, sdkVersion, lineItem.usageType, installationId);
    }

    @Override
    public void onClicked() {
        activity.runOnUiThread(() -> showListener.onRewardedClicked(rewardedAd));
        tracker.onAdNetworkClicked(lineItem.lineItemId, lineItem.adNetwork, requestInfo, gameId, adUnitId, sdkVersion, lineItem.usageType, installationId);
    }

    @Override
    public void onClosed() {
        // UNLOADED is set before the listener is posted, so onRewardedClosed already sees a unit
        // that can load again.
        rewardedAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> showListener.onRewardedClosed(rewardedAd));
        tracker.onAdNetworkCompleted(lineItem.lineItemId, lineItem.adNetwork, requestInfo, gameId, adUnitId, sdkVersion, lineItem.usageType, installationId);
    }

    @Override
    public void onFailed(ShowError error, String message) {
        rewardedAd.adState.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> showListener.onRewardedFailedShow(rewardedAd, error, message));
        // A show failure goes to the diagnostic tracker, not the tracking listener.
        diagnosticTracker.reportShowError(gameId, AdFormat.REWARDED, adUnitId, requestInfo.getRequestId(), lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType, error);
    }

    @Override
    public void onUserRewarded(IMediationReward reward) {
        activity.runOnUiThread(() -> showListener.onUserRewarded(rewardedAd, reward));
        tracker.onAdNetworkRewarded(lineItem.lineItemId, lineItem.adNetwork, requestInfo, gameId, adUnitId, sdkVersion, lineItem.usageType, installationId);
        // The reward reaches the app, the tracker, diagnostics and then the S2S server, in that
        // order of calls.
        diagnosticTracker.reportUserRewarded(gameId, adUnitId, requestInfo.getRequestId(), lineItem.adNetwork, reward.getType(), reward.getAmount());
        sendS2SEvent(reward);
    }

    /**
     * Tells the publisher's server of the reward, at the S2S address of the initialization response.
     */
    private void sendS2SEvent(IMediationReward reward) {
        String hostname = s2sSender.hostname;
        // No S2S host configured, null or empty, means the reward is not sent to the server.
        if (hostname == null || hostname.isEmpty()) {
            return;
        }
        // The path is appended to the host as given.
        String url = hostname + "/v1/reward";
        S2SEvents.S2SEvent event = S2SEvents.S2SEvent.newBuilder()
                .setGameId(gameId)
                .setAdUnitId(adUnitId)
                .setRewardType(reward.getType())
                .setRewardAmount(reward.getAmount())
                .setSessionId(s2sSender.getSessionManager().uuid)
                .setImpressionId(impressionId)
                .setTimestamp(AdUtils.currentTimestamp())
                .build();
        // The retry manager sends the event in PER_ATTEMPT mode under a label that includes the
        // URL, with an S2SEventCallback passed as its callback.
        s2sSender.getRetryManager().execute(new S2SSendLambda(s2sSender, event, url), "S2S reward - " + url,
                new S2SEventCallback(), RetryManager.RetryMode.PER_ATTEMPT);
    }
}
