// Stand-in for AdColony's SDK (not served by any registry): hears the reward of a shown ad.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
