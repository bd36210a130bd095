// Stand-in for Vungle's SDK (not served by any registry): initializes with an app id, loads
// placements (optionally by bid markup), plays each loaded ad once, keeps the consent it was
// given and answers bid tokens.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static String appId;
    private static final Set<String> loadedAds = new HashSet<>();
    private static Consent gdprConsent;
    private static String gdprConsentVersion;
    private static Consent ccpaConsent;

    private Vungle() {
    }

    /**
     * The context is ignored and success is reported before returning in this stub, unlike Vungle,
     * which contacts its servers before reporting the result.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onError(new VungleException(VungleException.INVALID_APP_ID));
            return;
        }
        synchronized (Vungle.class) {
            Vungle.appId = appId;
        }
        callback.onSuccess();
    }

    public static synchronized boolean isInitialized() {
        return appId != null;
    }

    public static synchronized void updateConsentStatus(Consent consent, String consentMessageVersion) {
        gdprConsent = consent;
        gdprConsentVersion = consentMessageVersion;
    }

    public static synchronized void updateCCPAStatus(Consent consent) {
        ccpaConsent = consent;
    }

    /** Stand-in only: the GDPR consent last received, or null. */
    public static synchronized Consent getConsentStatus() {
        return gdprConsent;
    }

    /** Stand-in only: the consent message version that came with the GDPR consent, or null. */
    public static synchronized String getConsentMessageVersion() {
        return gdprConsentVersion;
    }

    /** Stand-in only: the CCPA consent last received, or null. */
    public static synchronized Consent getCCPAStatus() {
        return ccpaConsent;
    }

    /** A bid token for this app once initialized; null before. */
    public static String getAvailableBidTokens(Context context) {
        String initializedAppId;
        synchronized (Vungle.class) {
            initializedAppId = appId;
        }
        if (initializedAppId == null) {
            return null;
        }
        byte[] token = ("vungle-bid:" + initializedAppId).getBytes(StandardCharsets.UTF_8);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        load(placementId, null, callback);
    }

    /**
     * The AdConfig is ignored, and the ad counts as loaded at once without any network request,
     * where Vungle fetches it from its servers.
     */
    public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
        load(placementId, markup, callback);
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return loadedAds.contains(key(placementId, null));
    }

    public static synchronized boolean canPlayAd(String placementId, String markup) {
        return loadedAds.contains(key(placementId, markup));
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        play(placementId, null, callback);
    }

    public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        play(placementId, markup, callback);
    }

    /** Stand-in only, for tests: forgets the initialization, loaded ads and consents. */
    public static synchronized void reset() {
        appId = null;
        loadedAds.clear();
        gdprConsent = null;
        gdprConsentVersion = null;
        ccpaConsent = null;
    }

    private static void load(String placementId, String markup, LoadAdCallback callback) {
        int error = 0;
        synchronized (Vungle.class) {
            if (appId == null) {
                error = VungleException.NOT_INITIALIZED;
            } else if (placementId == null || placementId.isEmpty()) {
                error = VungleException.NO_AD_AVAILABLE;
            } else {
                loadedAds.add(key(placementId, markup));
            }
        }
        if (error != 0) {
            callback.onError(placementId, new VungleException(error));
        } else {
            callback.onAdLoad(placementId);
        }
    }

    /**
     * In this stub nothing is shown: every callback fires before returning, always reporting a
     * completed, rewarded view, and the AdConfig passed to playAd is ignored.
     */
    private static void play(String placementId, String markup, PlayAdCallback callback) {
        boolean playable;
        synchronized (Vungle.class) {
            playable = loadedAds.remove(key(placementId, markup));
        }
        if (!playable) {
            callback.onError(placementId, new VungleException(VungleException.NO_AD_AVAILABLE));
            return;
        }
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        callback.onAdRewarded(placementId);
        callback.onAdEnd(placementId, true, false);
        callback.onAdEnd(placementId);
    }

    private static String key(String placementId, String markup) {
        return markup == null ? placementId : placementId + "\n" + markup;
    }
}
