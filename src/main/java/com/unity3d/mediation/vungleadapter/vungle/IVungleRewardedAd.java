package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedLoadListener;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener;

/**
 * Interface for VungleRewardedAd class
 */
public interface IVungleRewardedAd {
    /**
     * Loads a Vungle Rewarded Ad.
     *
     * @param listener the listener to notify when the ad is loaded or load error occurs
     */
    void loadAd(IMediationRewardedLoadListener listener);

    /**
     * Loads a Vungle Rewarded Ad.
     *
     * @param adm      the ad markup for the ad to load
     * @param listener the listener to notify when the ad is loaded or load error occurs
     */
    void loadAdForAdm(String adm, IMediationRewardedLoadListener listener);

    /**
     * Shows a Vungle Rewarded Ad.
     *
     * @param listener the listener to notify when the ad is shown or show error occurs
     */
    void showAd(IMediationRewardedShowListener listener);

    /**
     * Shows a Vungle Rewarded Ad.
     *
     * @param listener the listener to notify when the ad is shown or show error occurs
     * @param adm      the ad markup for the ad to show
     */
    void showAdForAdm(IMediationRewardedShowListener listener, String adm);
}
