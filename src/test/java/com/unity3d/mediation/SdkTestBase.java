/*
 * Base class for the SDK tests: before each test it resets Vungle, builds a new host around the
 * Robolectric application and gives the backend one initialization response; after each test it
 * closes the host. Subclasses call startAndInitialize, which starts the app, builds an activity
 * and waits for the initialize callback, and collect the app's callbacks with Recorder as strings
 * in arrival order. awaitPosts polls the backend's recorded request bodies, parsed and described,
 * until every expected description appears.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.unity3d.mediation.ad.AdListener;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;
import com.unity3d.mediation.standin.HostStandIn;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static com.unity3d.mediation.standin.BackendStandIn.adapterClass;

/**
 * Starts the host stand-in with one backend configuration for every test: AdColony (traditional, zones
 * zone-interstitial and zone-rewarded) and Vungle (header bidder). The AdColony adapter keeps its app id
 * for the whole JVM, so every test uses ADCOLONY_APP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String GAME_ID = "test-game";
    protected static final String ADCOLONY_APP = "test-adcolony-app";

    /**
     * A new host for each test, so recorded posts and backend settings do not carry over.
     */
    protected HostStandIn host;
    /**
     * Set by startAndInitialize, or directly by tests that start the app themselves.
     */
    protected Activity activity;

    @Before
    public void startHost() throws IOException {
        // Vungle's state is static and outlives a test instance, so it is reset before anything
        // else.
        Vungle.reset();
        host = new HostStandIn(RuntimeEnvironment.getApplication());
        // AdColony is configured as traditional with its app id and a comma-separated zone list,
        // Vungle as a header bidder; S2S posts go to this host, with one HTTP retry and impression
        // data on. Tests replace it through toBuilder before initializing.
        host.backend.initializationResponse = Sdk.InitializationResponse.newBuilder()
                .addAdapterClasses(adapterClass(Enums.AdNetworkName.ADCOLONY, Enums.UsageType.TRADITIONAL,
                        "appId", ADCOLONY_APP, "configuredZoneIds", "zone-interstitial,zone-rewarded"))
                .addAdapterClasses(adapterClass(Enums.AdNetworkName.VUNGLE, Enums.UsageType.HEADER_BIDDER, "appId", "test-vungle-app"))
                .setHostNames(Sdk.HostNames.newBuilder().setS2SHostname(host.url("/s2s")))
                .setSdkConfiguration(Sdk.InitializationResponse.SdkConfiguration.newBuilder()
                        .setHttpMaxNumRetries(1).setEnableImpressionData(true))
                .build();
        // Zone-rewarded pays 10 coins, which the rewarded tests expect as "rewarded 10 coins".
        AdColony.setRewardedZone("zone-rewarded", "coins", 10);
    }

    @After
    public void stopHost() throws IOException {
        host.close();
    }

    /** Starts the app and initializes the SDK with GAME_ID, waiting for the result. */
    protected Recorder startAndInitialize() {
        // The app must start before the activity is built and initialize is called.
        host.startApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        UnityMediation.initialize(GAME_ID, recorder);
        // Returns after the first callback, whether success or failure; callers check which one it
        // was.
        recorder.await(1);
        return recorder;
    }

    /** Idles until the posts the backend received at the path, described, include every expected one. */
    protected <T> void awaitPosts(String path, Parser<T> parser, Function<T, String> describe, String... expected) {
        // Kept outside the lambda so the catch below can report what the last poll saw.
        List<String> received = new ArrayList<>();
        try {
            HostStandIn.idleUntil(() -> {
                // Each poll re-reads every body, so the list is rebuilt from empty rather than
                // appended to.
                received.clear();
                for (byte[] body : host.backend.bodies(path)) {
                    try {
                        received.add(describe.apply(parser.parseFrom(body)));
                    } catch (InvalidProtocolBufferException e) {
                        // A body that does not parse becomes an AssertionError, which the outer
                        // catch rewraps with the posts seen so far.
                        throw new AssertionError(e);
                    }
                }
                // Containment only: extra posts and any order pass, and one post satisfies a
                // repeated expected string.
                return received.containsAll(List.of(expected));
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected " + List.of(expected) + " among the posts at " + path + ", got " + received, e);
        }
    }

    protected MediationSdkImpl sdk() {
        return (MediationSdkImpl) MediationSdkImpl.instance;
    }

    /**
     * Records every callback the app hears, checking that it arrives on the main thread.
     */
    protected static class Recorder implements IInitializationListener, AdListener, IInterstitialAdShowListener, IRewardedAdShowListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        private void record(String event) {
            // Any callback heard off the main looper throws instead of being recorded.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new AssertionError(event + " heard off the main thread");
            }
            events.add(event);
        }

        /** Idles the main looper until this many callbacks have been heard. */
        public void await(int count) {
            // Counts every event heard so far, so callers pass the running total rather than the
            // number of new events.
            HostStandIn.idleUntil(() -> events.size() >= count);
        }

        @Override public void onInitializationComplete() { record("initialized"); }
        @Override public void onInitializationFailed(SdkInitializationError error, String message) { record("initialization failed " + error); }
        @Override public void onLoaded() { record("loaded"); }
        @Override public void onLoadFailed(LoadError error, String message) { record("load failed " + error); }
        @Override public void onInterstitialShowed(InterstitialAd ad) { record("shown"); }
        @Override public void onInterstitialClicked(InterstitialAd ad) { record("clicked"); }
        @Override public void onInterstitialClosed(InterstitialAd ad) { record("closed"); }
        @Override public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String message) { record("show failed " + error); }
        @Override public void onRewardedShowed(RewardedAd ad) { record("shown"); }
        @Override public void onRewardedClicked(RewardedAd ad) { record("clicked"); }
        @Override public void onRewardedClosed(RewardedAd ad) { record("closed"); }
        @Override public void onRewardedFailedShow(RewardedAd ad, ShowError error, String message) { record("show failed " + error); }
        /**
         * Recorded as amount then type, e.g. "rewarded 10 coins".
         */
        @Override public void onUserRewarded(RewardedAd ad, IMediationReward reward) { record("rewarded " + reward.getAmount() + " " + reward.getType()); }
    }
}
