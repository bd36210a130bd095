// Stand-in for AdColony's SDK (not served by any registry): configures with an app id and zones,
// fills interstitial requests for configured zones, rewards shown ads of rewarded zones and
// answers header-bidding signals.
package com.adcolony.sdk;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdColony {
    private static final String SDK_VERSION = "4.8.0";

    private static String appId;
    private static final Set<String> zoneIds = new HashSet<>();
    private static final Map<String, AdColonyReward> rewardedZones = new HashMap<>();
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Needs an application and a non-empty app id; the zones may be none. A failed call changes nothing. */
    public static synchronized boolean configure(Application application, AdColonyAppOptions options, String appId,
            String[] zoneIds) {
        if (application == null || appId == null || appId.isEmpty() || zoneIds == null) {
            return false;
        }
        AdColony.appId = appId;
        AdColony.zoneIds.clear();
        for (String zoneId : zoneIds) {
            if (zoneId != null && !zoneId.isEmpty()) {
                AdColony.zoneIds.add(zoneId);
            }
        }
        appOptions = options;
        return true;
    }

    public static synchronized void setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
    }

    /** The options of the last configure or setAppOptions call. */
    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    /**
     * Stand-in only: marks a zone as rewarded, as the network's dashboard does for a real zone.
     * A shown ad of that zone rewards the user with this name and amount.
     */
    public static synchronized void setRewardedZone(String zoneId, String rewardName, int amount) {
        rewardedZones.put(zoneId, new AdColonyReward(rewardName, amount, true));
    }

    public static synchronized void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Answers at once on the calling thread. AdColony itself answers later, after its ad request
     * returns.
     */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        boolean fill;
        synchronized (AdColony.class) {
            fill = appId != null && zoneIds.contains(zoneId);
        }
        if (fill) {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        } else {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        }
    }

    public static void collectSignals(AdColonySignalsListener listener) {
        String configuredAppId;
        synchronized (AdColony.class) {
            configuredAppId = appId;
        }
        if (configuredAppId == null) {
            listener.onFailure();
            return;
        }
        byte[] signals = ("adcolony-signals:" + configuredAppId).getBytes(StandardCharsets.UTF_8);
        listener.onSuccess(Base64.getUrlEncoder().withoutPadding().encodeToString(signals));
    }

    static synchronized AdColonyReward rewardFor(String zoneId) {
        return rewardedZones.get(zoneId);
    }

    static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
