/*
 * Loads and shows an AdColony rewarded ad through the SDK's interstitial request, with
 * confirmation and results dialog options. Load and show callbacks are forwarded the same way as
 * for interstitials. The reward callback is registered on the SDK only when showAd runs, and only
 * successful rewards reach the show listener.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

public class AdColonyRewardedAd implements IAdColonyRewardedAd {
    private IMediationRewardedLoadListener loadListener;
    private IMediationRewardedShowListener showListener;
    private AdColonyInterstitial rewardedAd;

    /**
     * One instance is reused for every request made by this object, so callbacks go to the most
     * recently stored listeners.
     */
    private final AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            rewardedAd = ad;
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            if (loadListener != null) {
                loadListener.onFailed(AdapterLoadError.NO_FILL,
                        "AdColony experienced a load error : Request not filled for " + "zone " + zone.getZoneID());
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onShown();
                showListener.onImpression();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClosed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            if (showListener != null) {
                showListener.onClicked();
            }
        }
    };

    /**
     * Rewards that did not succeed are dropped; this relies on showAd having stored showListener
     * before registering this method.
     */
    private void onRewarded(AdColonyReward reward) {
        if (reward.success()) {
            showListener.onUserRewarded(new AdColonyRewardResult(reward));
        }
    }

    @Override
    public void loadAd(RewardedAdRequestData requestData, IMediationRewardedLoadListener loadListener) {
        this.loadListener = loadListener;

        AdColonyAdOptions options = new AdColonyAdOptions();
        // The dialog flags come only from RewardedAdRequestData, which is why this loadAd takes
        // that type.
        options.enableConfirmationDialog(requestData.isConfirmationDialogEnabled());
        options.enableResultsDialog(requestData.isResultsDialogEnabled());
        if (requestData.getAdm() != null && !requestData.getAdm().isEmpty()) {
            options.setOption(AdColonyKeys.ADM_KEY, requestData.getAdm());
        }

        // getZoneId returns "" when no zone ID was configured.
        AdColony.requestInterstitial(requestData.getZoneId(), interstitialListener, options);
    }

    @Override
    public void showAd(IMediationRewardedShowListener showListener) {
        this.showListener = showListener;

        // The listener is registered on the SDK, not on the ad, and before show(), so a reward
        // during playback finds this instance; the call replaces any listener set by another ad.
        AdColony.setRewardListener(this::onRewarded);

        if (isAdLoaded()) {
            rewardedAd.show();
        } else {
            // The listener is used directly here, so it must be non-null.
            showListener.onFailed(ShowError.AD_NOT_LOADED, "AdColony Ad is null or has expired");
        }
    }

    private boolean isAdLoaded() {
        return rewardedAd != null && !rewardedAd.isExpired();
    }
}
