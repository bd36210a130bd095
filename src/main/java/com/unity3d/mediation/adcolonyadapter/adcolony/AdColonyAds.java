/*
 * Configures the AdColony SDK for one app ID per process and creates interstitial and rewarded ad
 * objects. Both initialize and ensureInitialization pass into configureAdColony. That method
 * rejects an empty app ID and rejects a different app ID once configuration has succeeded. It then
 * either runs a full SDK configure or only refreshes the app options. The static appId, zoneIds
 * and isInitialized fields hold the result of the last full configure and are shared by all
 * instances. isInvalidZoneId checks zone IDs against that same stored list.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.unity3d.mediation.adcolonyadapter.AdColonyAdaptersProvider;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;

import java.util.Arrays;
import java.util.List;

public class AdColonyAds implements IAdColonyAds {
    /**
     * Zone list passed to the last full configure, or null before the first one; read by
     * shouldReconfigure and isInvalidZoneId.
     */
    private static String[] zoneIds;
    /**
     * True only when the last full configure call returned success.
     */
    private static boolean isInitialized;

    /**
     * App ID from the last full configure attempt; it is stored even when that attempt failed.
     */
    public static String appId;

    @Override
    public void initialize(Context context, RequestData requestData,
            IMediationInitializationListener initializationListener) {
        Application application = (Application) context.getApplicationContext();
        // Uses the zone list from the request, so a new set of zones leads to a full reconfigure.
        configureAdColony(application, requestData.getAllZoneIds(), requestData, initializationListener);
    }

    @Override
    public void ensureInitialization(Context context, RequestData requestData,
            IMediationInitializationListener initializationListener) {
        Application application = (Application) context.getApplicationContext();
        // Reuses the stored zone list so that an already configured SDK only gets its options
        // refreshed; before any configure the list is empty and zoneIds is null, so
        // shouldReconfigure returns true.
        String[] zoneIds = AdColonyAds.zoneIds == null ? new String[0] : AdColonyAds.zoneIds;
        configureAdColony(application, zoneIds, requestData, initializationListener);
    }

    private synchronized void configureAdColony(Application application, String[] zoneIdList, RequestData requestData,
            IMediationInitializationListener initializationListener) {
        String newAppId = requestData.getAppId();

        // RequestData turns a null app ID into "", so isEmpty covers a missing app ID.
        if (newAppId == null || newAppId.isEmpty()) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                        "AdColony's initialization failed. Cannot be configured with an empty appID");
            }
            return;
        }

        //This prevents re-initialization of adcolony with a different appId
        if (isInitialized && !newAppId.equals(appId)) {
            if (initializationListener != null) {
                initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                        "AdColony's initialization failed. AdColony already configured with another appID");
            }
            return;
        }

        boolean success;

        // Example: stored ["a","b"] and new ["b","a"] skips reconfiguration; new ["a","c"] or
        // ["a"] triggers it.
        if (shouldReconfigure(zoneIdList)) {
            success = AdColonyConfigurator.configure(application,
                    AdColonyConfigurator.setupOptions(requestData),
                    newAppId,
                    zoneIdList);

            // State is recorded even on failure; isInitialized stays false, so the next call runs
            // a full configure again.
            appId = requestData.getAppId();
            zoneIds = zoneIdList;
            isInitialized = success;

            if (initializationListener != null) {
                if (success) {
                    onInitialized(initializationListener);
                } else {
                    initializationListener.onFailed(AdapterInitializationError.ADAPTER_PARAM_FAILURE,
                            "AdColony's initialization failed. Passed data invalid");
                }
            }
        } else {
            // The SDK is already configured with these zones, so only the latest consent options
            // are pushed, and success is reported without calling configure.
            AdColony.setAppOptions(AdColonyConfigurator.setupOptions(requestData));
            onInitialized(initializationListener);
        }
    }

    /**
     * Adapter info is logged even when no listener was given.
     */
    private void onInitialized(IMediationInitializationListener initializationListener) {
        if (initializationListener != null) {
            initializationListener.onInitialized();
        }

        MediationAdaptersManager.INSTANCE.logAdapterInfo(AdColonyAdaptersProvider.Companion.getAdNetwork());
    }

    @Override
    public boolean isInvalidZoneId(String zoneId) {
        // True for null, empty, or any ID missing from the last configured list; for example, with
        // ["z1"] configured, "z2" is invalid.
        return zoneId == null || zoneId.isEmpty() || !Arrays.asList(zoneIds).contains(zoneId);
    }

    /**
     * The comparison ignores order and does not count duplicates: ["a","a"] against a stored
     * ["a","b"] has the same length and passes containsAll, so no reconfigure happens.
     */
    private boolean shouldReconfigure(String[] newZoneIds) {
        // if not initialized yet or the zone ids differ then we should reconfigure
        if (!isInitialized || zoneIds == null || newZoneIds.length != zoneIds.length) {
            return true;
        }
        List<String> oldZoneIds = Arrays.asList(zoneIds);
        List<String> newZoneIdList = Arrays.asList(newZoneIds);
        return !oldZoneIds.containsAll(newZoneIdList);
    }

    @Override
    public IAdColonyInterstitialAd createInterstitial() {
        // Each call returns a new ad object with its own listener fields.
        return new AdColonyInterstitialAd();
    }

    @Override
    public IAdColonyRewardedAd createRewarded() {
        return new AdColonyRewardedAd();
    }

    /**
     * Clears the shared state and then always throws, so no caller returns from this method
     * normally.
     */
    public static void reset() {
        appId = null;
        zoneIds = null;
        isInitialized = false;
        throw new RuntimeException("Method should no be used, only for testing purposes");
    }
}
