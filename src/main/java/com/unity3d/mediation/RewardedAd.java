/*
 * The rewarded ad unit: fixes the format and loader factory the base class's load uses, and shows
 * the loaded ad with a RewardedShowCallback that also carries the S2S sender for reward events.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;
import com.unity3d.mediation.s2s.S2SEventSender;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfallservice.AdLoaderFactory;

public class RewardedAd extends AdUnitRequest<IMediationRewardedLoadListener, IMediationRewardedShowListener, IMediationRewardedAd> {

    public RewardedAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public AdFormat getAdUnitType() {
        return AdFormat.REWARDED;
    }

    @Override
    public AdLoaderFactory<IMediationRewardedAd> getAdLoaderFactory() {
        // A new factory on each call, bound to this unit's activity.
        return new RewardedAdLoaderFactory(activity);
    }

    /**
     * Shows the loaded ad; the listener hears it and the reward on the UI thread.
     */
    public void show(IRewardedAdShowListener showListener) {
        // Any state but LOADED fails at once with AD_NOT_LOADED, posted to the UI thread, and
        // leaves the state unchanged.
        if (adState.getAdState() != AdState.LOADED) {
            activity.runOnUiThread(() -> showListener.onRewardedFailedShow(this, ShowError.AD_NOT_LOADED, "Ad unit " + getAdUnitId() + " has no loaded ad."));
            return;
        }
        onShowCalled();
        // The cast requires the SDK's S2S sender to be an S2SEventSender; the whole line item is
        // passed, unlike for interstitials.
        loadedAd.show(activity, new RewardedShowCallback(this, showListener, sdk.getTracker(), sdk.getDiagnosticTracker(),
                (S2SEventSender) sdk.getS2SSender(), loadedLineItem, getAdUnitId(), services.getGameId(), createImpressionBuilder(),
                loadedRequestInfo, services.isImpressionDataEnabled(), sdk.getDeviceInfo().getSdkVersion(),
                services.getInstallationId(), activity));
    }
}
