// Stand-in for AdColony's SDK (not served by any registry): a filled ad, shown once: it opens,
// rewards the user when its zone is rewarded, and closes.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Shows the ad; false when it was already shown. */
    public boolean show() {
        synchronized (this) {
            if (expired) {
                return false;
            }
            expired = true;
        }
        listener.onOpened(this);
        AdColonyReward reward = AdColony.rewardFor(zoneId);
        AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        if (reward != null && rewardListener != null) {
            rewardListener.onReward(reward);
        }
        listener.onClosed(this);
        return true;
    }

    public synchronized boolean isExpired() {
        return expired;
    }
}
