package com.unity3d.mediation.mediationadapter.rewarded;

/**
 * The reward an ad network gives the user.
 */
public interface IMediationReward {
    String getType();

    String getAmount();
}
