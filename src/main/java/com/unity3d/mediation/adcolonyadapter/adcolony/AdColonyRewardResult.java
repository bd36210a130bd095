/*
 * Exposes an AdColony reward through the mediation reward interface, with the reward name as the
 * type and the amount as text.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.adcolony.sdk.AdColonyReward;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

public class AdColonyRewardResult implements IMediationReward {
    private final AdColonyReward adColonyReward;

    public AdColonyRewardResult(AdColonyReward adColonyReward) {
        this.adColonyReward = adColonyReward;
    }

    @Override
    public String getType() {
        return adColonyReward.getRewardName();
    }

    @Override
    public String getAmount() {
        // Converts the numeric amount to text; for example, 10 becomes "10".
        return String.valueOf(adColonyReward.getRewardAmount());
    }
}
