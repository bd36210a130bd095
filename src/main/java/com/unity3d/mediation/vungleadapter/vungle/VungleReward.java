/*
 * Describes a fixed reward: the type is always an empty string and the amount is always "1.0".
 */
package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.Nullable;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

/**
 * Vungle reward implementation.
 */
public class VungleReward implements IMediationReward
{
    @Nullable
    @Override
    public String getType()
    {
        return "";
    }

    @Nullable
    @Override
    public String getAmount()
    {
        return "1.0";
    }
}
