/*
 * Drives the SDK end to end in a Robolectric test. It fills HostStandIn's backend with an
 * initialization response and two ad units, starts the app, records GDPR consent and subscribes an
 * impression printer. It then steps through an interstitial show made before initialization, the
 * initialization itself, the interstitial load and show, and the rewarded load and show. After
 * each step that starts asynchronous work it calls waitForCallback, which idles until a listener
 * calls callback and so sets the shared done flag. Results are printed, including the line-item
 * events and the S2S reward event that the backend received as protobuf bodies.
 */
package com.unity3d.mediation.example;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacy;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.IRewardedAdShowListener;
import com.unity3d.mediation.ImpressionEventPublisher;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.RewardedAd;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.ad.AdListener;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;
import com.unity3d.mediation.standin.BackendStandIn;
import com.unity3d.mediation.standin.HostStandIn;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An app using the SDK against the backend stand-in: consent, initialization, an interstitial whose
 * waterfall skips two line items, a rewarded ad with its reward, and one show called too early.
 * Run with: mvn -q test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
    /**
     * Set by callback from any listener method that ends a step, and cleared by waitForCallback,
     * so each wait needs a fresh callback; the run awaits one step at a time.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    @Test
    public void run() throws Exception {
        // Try-with-resources closes the host when the run ends or throws.
        try (HostStandIn host = new HostStandIn(RuntimeEnvironment.getApplication())) {
            // Names adapter classes for ADCOLONY (traditional) and VUNGLE (header bidder) and no
            // other network. It points the S2S hostname at the host's /s2s path, allows 2 HTTP
            // retries and turns impression data on.
            host.backend.initializationResponse = Sdk.InitializationResponse.newBuilder()
                    .addAdapterClasses(BackendStandIn.adapterClass(Enums.AdNetworkName.ADCOLONY, Enums.UsageType.TRADITIONAL,
                            "appId", "example-adcolony-app", "configuredZoneIds", "zone-interstitial,zone-rewarded"))
                    .addAdapterClasses(BackendStandIn.adapterClass(Enums.AdNetworkName.VUNGLE, Enums.UsageType.HEADER_BIDDER, "appId", "example-vungle-app"))
                    .setHostNames(Sdk.HostNames.newBuilder().setS2SHostname(host.url("/s2s")))
                    .setSdkConfiguration(Sdk.InitializationResponse.SdkConfiguration.newBuilder()
                            .setHttpMaxNumRetries(2).setEnableImpressionData(true))
                    .build();
            // ADMOB has no adapter class in the initialization response, and the AdColony zoneId
            // "zone-not-configured" is not in configuredZoneIds "zone-interstitial,zone-rewarded".
            // These are the two line items ahead of the Vungle one in list order.
            host.backend.putAdUnit("example-interstitial", BackendStandIn.adUnit(Enums.AdUnitFormat.INTERSTITIAL,
                    BackendStandIn.lineItem("line-admob", Enums.AdNetworkName.ADMOB, "adUnit", "no-adapter-here"),
                    BackendStandIn.lineItem("line-adcolony", Enums.AdNetworkName.ADCOLONY, "appId", "example-adcolony-app", "zoneId", "zone-not-configured"),
                    BackendStandIn.lineItem("line-vungle", Enums.AdNetworkName.VUNGLE, "placementId", "vungle-interstitial")));
            // The single AdColony line item uses zone-rewarded, which is listed in the AdColony
            // adapter's configuredZoneIds.
            host.backend.putAdUnit("example-rewarded", BackendStandIn.adUnit(Enums.AdUnitFormat.REWARDED,
                    BackendStandIn.lineItem("line-adcolony-rewarded", Enums.AdNetworkName.ADCOLONY, "appId", "example-adcolony-app", "zoneId", "zone-rewarded")));
            // Sets "coins" and 10 for zone-rewarded, the zone of the rewarded line item above.
            AdColony.setRewardedZone("zone-rewarded", "coins", 10);

            // Must come before UnityMediation.initialize, which casts the services of
            // MediationSdkImpl.instance; UnityMediationSDKInitializer.create is what assigns that
            // instance.
            host.startApp();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Recorded under GDPR before initialize and before any load.
            DataPrivacy.userGaveConsent(ConsentStatus.GIVEN, DataPrivacyLaw.GDPR, activity);
            // The data is null when impression data is off in the server configuration;
            // enableImpressionData is true here, but the lambda still prints "no data" for null.
            ImpressionEventPublisher.subscribe((adUnitId, data) -> print("impression on " + adUnitId + ": "
                    + (data == null ? "no data" : data.adSourceName + " " + data.publisherRevenue + " " + data.currency)));

            InterstitialAd interstitial = new InterstitialAd(activity, "example-interstitial");
            // Shown before initialize and before any load. The wait ends only once
            // onInterstitialClosed or onInterstitialFailedShow calls callback.
            interstitial.show(interstitialShowListener());
            waitForCallback();

            // Both outcomes call callback, so the wait below also ends on failure and the run goes
            // on to the load.
            UnityMediation.initialize("example-game", new IInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    callback("initialization complete");
                }

                @Override
                public void onInitializationFailed(SdkInitializationError errorCode, String errorMessage) {
                    callback("initialization failed: " + errorCode + " " + errorMessage);
                }
            });
            waitForCallback();

            interstitial.load(loadListener("interstitial"));
            waitForCallback();
            // The backend keeps the bodies posted to /lineitemevent during the load. Each body is
            // parsed as a LineItemEvent protobuf, and its event id, network and action are
            // printed.
            for (byte[] body : host.backend.bodies("/lineitemevent")) {
                TrackingEvents.LineItemEvent event = TrackingEvents.LineItemEvent.parseFrom(body);
                print("line item event: " + event.getEventId() + " " + event.getAdNetwork() + " " + event.getAction());
            }
            // Same interstitial object, now loaded after initialization; the wait ends at closed
            // or failed-show, after any shown or clicked prints.
            interstitial.show(interstitialShowListener());
            waitForCallback();

            RewardedAd rewarded = new RewardedAd(activity, "example-rewarded");
            rewarded.load(loadListener("rewarded"));
            waitForCallback();
            rewarded.show(rewardedShowListener());
            waitForCallback();
            // The S2S reward request ends no listener wait, so the run idles until the backend has
            // a body at /s2s/v1/reward, under the S2S hostname set above. Without this, get(0)
            // below could run on an empty list and throw.
            HostStandIn.idleUntil(() -> !host.backend.bodies("/s2s/v1/reward").isEmpty());
            S2SEvents.S2SEvent s2sEvent = S2SEvents.S2SEvent.parseFrom(host.backend.bodies("/s2s/v1/reward").get(0));
            print("S2S reward event: game " + s2sEvent.getGameId() + ", ad unit " + s2sEvent.getAdUnitId()
                    + ", " + s2sEvent.getRewardAmount() + " " + s2sEvent.getRewardType());
        }
    }

    private void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Prints, then ends the current wait; only the listener methods that finish a step call it.
     */
    private void callback(String line) {
        print(line);
        done.set(true);
    }

    /**
     * Idles the host until done is set, then clears the flag. Without the clear, every later wait
     * would return at once on the old value.
     */
    private void waitForCallback() {
        HostStandIn.idleUntil(done::get);
        done.set(false);
    }

    /**
     * Both load outcomes call callback, so a failed load ends the wait just as a success does,
     * with name in the printed line.
     */
    private AdListener loadListener(String name) {
        return new AdListener() {
            @Override
            public void onLoaded() {
                callback(name + " loaded");
            }

            @Override
            public void onLoadFailed(LoadError error, String message) {
                callback(name + " failed to load: " + error + " " + message);
            }
        };
    }

    /**
     * Only closed and failed-show call callback; shown and clicked just print, so the wait lasts
     * through the whole show.
     */
    private IInterstitialAdShowListener interstitialShowListener() {
        return new IInterstitialAdShowListener() {
            @Override
            public void onInterstitialShowed(InterstitialAd ad) {
                print("interstitial shown");
            }

            @Override
            public void onInterstitialClicked(InterstitialAd ad) {
                print("interstitial clicked");
            }

            @Override
            public void onInterstitialClosed(InterstitialAd ad) {
                callback("interstitial closed");
            }

            @Override
            public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String message) {
                callback("interstitial failed to show: " + error + " " + message);
            }
        };
    }

    /**
     * As with the interstitial, only closed and failed-show end the wait. onUserRewarded only
     * prints, so the reward does not affect when the wait ends.
     */
    private IRewardedAdShowListener rewardedShowListener() {
        return new IRewardedAdShowListener() {
            @Override
            public void onRewardedShowed(RewardedAd ad) {
                print("rewarded shown");
            }

            @Override
            public void onRewardedClicked(RewardedAd ad) {
                print("rewarded clicked");
            }

            @Override
            public void onRewardedClosed(RewardedAd ad) {
                callback("rewarded closed");
            }

            @Override
            public void onRewardedFailedShow(RewardedAd ad, ShowError error, String message) {
                callback("rewarded failed to show: " + error + " " + message);
            }

            @Override
            public void onUserRewarded(RewardedAd ad, IMediationReward reward) {
                print("user rewarded: " + reward.getAmount() + " " + reward.getType());
            }
        };
    }
}
