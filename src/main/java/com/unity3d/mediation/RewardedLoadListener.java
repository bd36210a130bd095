/*
 * Completes one LoadSlot for one rewarded ad. On success it records the ad and releases the latch;
 * on failure it hands the error to the slot's fail method.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.waterfallservice.LoadSlot;

public class RewardedLoadListener implements IMediationRewardedLoadListener {
    public final LoadSlot<IMediationRewardedAd> result;
    public final IMediationRewardedAd ad;

    /**
     * The factory argument is accepted but not stored.
     */
    public RewardedLoadListener(RewardedAdLoaderFactory rewardedAdLoaderFactory, LoadSlot<IMediationRewardedAd> result, IMediationRewardedAd ad) {
        this.result = result;
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        // store the loaded ad and release the waiting loader
        result.loaded = true;
        result.ad = ad;
        // loaded and ad are written before countDown, and CountDownLatch makes writes before
        // countDown visible to a thread returning from await.
        result.latch.countDown();
    }

    @Override
    public void onFailed(AdapterLoadError error, String description) {
        this.result.fail(error, description);
    }
}
