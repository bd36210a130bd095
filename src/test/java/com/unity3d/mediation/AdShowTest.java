/*
 * Tests showing loaded interstitial and rewarded ads: each test puts ad units on the backend,
 * initializes the SDK, loads through a helper that insists the load answered "loaded", then shows
 * the ad and waits for the app's callbacks. One Recorder is shared by initialization, load and
 * show, so every expected event list begins with "initialized" and keeps arrival order.
 * Impressions the SDK publishes are caught by a listener subscribed before each test and
 * unsubscribed after it. Line item events, the S2S reward post and diagnostics are checked by
 * parsing the request bodies the host recorded.
 */
package com.unity3d.mediation;

import android.os.Looper;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;
import com.unity3d.mediation.standin.HostStandIn;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.LineItemAction;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.unity3d.mediation.standin.BackendStandIn.adUnit;
import static com.unity3d.mediation.standin.BackendStandIn.lineItem;
import static com.unity3d.mediation.tracking.v2.proto.LineItemAction.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdShowTest extends SdkTestBase {
    /**
     * Ad unit ids in the order their impressions were published; index i belongs with
     * impressions.get(i).
     */
    private final List<String> impressionAdUnits = new CopyOnWriteArrayList<>();
    /**
     * Holds null where the SDK published an impression without data, as when the server turns
     * impression data off.
     */
    private final List<ImpressionData> impressions = new CopyOnWriteArrayList<>();
    /**
     * Fails with an AssertionError if an impression arrives on any looper but the main one, then
     * appends the id and data at the same index of both lists.
     */
    private final ImpressionEventPublisher.IImpressionListener impressionListener = (adUnitId, data) -> {
        assertSame("impression published off the main thread", Looper.getMainLooper(), Looper.myLooper());
        impressionAdUnits.add(adUnitId);
        impressions.add(data);
    };

    /**
     * JUnit runs SdkTestBase's startHost first, so host.backend already exists here; one
     * interstitial ad unit per network is registered for the tests that share them.
     */
    @Before
    public void subscribe() {
        host.backend.putAdUnit("adcolony-interstitial", adUnit(Enums.AdUnitFormat.INTERSTITIAL,
                lineItem("li-adcolony", Enums.AdNetworkName.ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-interstitial")));
        host.backend.putAdUnit("vungle-interstitial", adUnit(Enums.AdUnitFormat.INTERSTITIAL,
                lineItem("li-vungle", Enums.AdNetworkName.VUNGLE, "placementId", "placement-interstitial")));
        // The publisher is reached statically, so the @After unsubscribe is what stops this
        // listener from hearing later tests.
        ImpressionEventPublisher.subscribe(impressionListener);
    }

    @After
    public void unsubscribe() {
        ImpressionEventPublisher.unsubscribe(impressionListener);
    }

    @Test
    public void interstitialShowTellsTheAppPublishesTheImpressionAndReportsTheLineItem() throws Exception {
        Recorder recorder = startAndInitialize();
        InterstitialAd ad = load(new InterstitialAd(activity, "adcolony-interstitial"), recorder);

        // The load helper has already checked "loaded", so only the show callbacks remain to
        // arrive.
        ad.show(recorder);
        // The count is the running total: initialized and loaded, plus shown and closed.
        recorder.await(4);

        assertEquals(List.of("initialized", "loaded", "shown", "closed"), recorder.events);
        assertEquals(List.of("adcolony-interstitial"), impressionAdUnits);
        ImpressionData data = impressions.get(0);
        assertEquals("li-adcolony", data.lineItemId);
        // A delta of 0 means the revenue must match exactly.
        assertEquals(0.012, data.publisherRevenue, 0);
        assertEquals("USD", data.currency);
        assertFalse(data.impressionId == null || data.impressionId.isEmpty());
        // A closed ad goes back to UNLOADED, so it has to be loaded again before another show.
        assertEquals(AdState.UNLOADED, ad.adState.getAdState());
        // Only checks that these actions are among the posts, not their order or that nothing else
        // was posted.
        awaitLineItemActions("adcolony-interstitial", "li-adcolony", LINE_ITEM_ACTION_AD_SHOWN, LINE_ITEM_ACTION_IMPRESSION, LINE_ITEM_ACTION_COMPLETE);
    }

    @Test
    public void impressionComesWithoutDataWhenTheServerTurnsItOff() throws Exception {
        // Rebuilds the response with impression data disabled and every other setting kept; it
        // must be set before startAndInitialize, which is when the backend answers.
        host.backend.initializationResponse = host.backend.initializationResponse.toBuilder()
                .setSdkConfiguration(host.backend.initializationResponse.getSdkConfiguration().toBuilder().setEnableImpressionData(false))
                .build();
        Recorder recorder = startAndInitialize();
        InterstitialAd ad = load(new InterstitialAd(activity, "vungle-interstitial"), recorder);

        ad.show(recorder);
        recorder.await(4);

        assertEquals(List.of("initialized", "loaded", "shown", "closed"), recorder.events);
        assertEquals(List.of("vungle-interstitial"), impressionAdUnits);
        // The impression still reaches the listener with its ad unit id, but with null data.
        assertNull(impressions.get(0));
    }

    @Test
    public void rewardedShowRewardsTheAppAndSendsOneS2SEvent() throws Exception {
        host.backend.putAdUnit("adcolony-rewarded", adUnit(Enums.AdUnitFormat.REWARDED,
                lineItem("li-adcolony-rewarded", Enums.AdNetworkName.ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-rewarded")));
        Recorder recorder = startAndInitialize();
        RewardedAd ad = load(new RewardedAd(activity, "adcolony-rewarded"), recorder);

        ad.show(recorder);
        // Five callbacks: initialized, loaded, shown, rewarded and closed.
        recorder.await(5);

        // "10 coins" is the reward SdkTestBase sets for zone-rewarded.
        assertEquals(List.of("initialized", "loaded", "shown", "rewarded 10 coins", "closed"), recorder.events);
        awaitLineItemActions("adcolony-rewarded", "li-adcolony-rewarded", LINE_ITEM_ACTION_REWARD_CALLBACK);
        // Waits for the first reward post, so the size check below sees at least one body.
        HostStandIn.idleUntil(() -> !host.backend.bodies("/s2s/v1/reward").isEmpty());
        List<byte[]> s2s = host.backend.bodies("/s2s/v1/reward");
        assertEquals(1, s2s.size());
        S2SEvents.S2SEvent event = S2SEvents.S2SEvent.parseFrom(s2s.get(0));
        assertEquals(GAME_ID, event.getGameId());
        assertEquals("adcolony-rewarded", event.getAdUnitId());
        assertEquals("coins", event.getRewardType());
        // The reward amount travels as the string "10", not as a number.
        assertEquals("10", event.getRewardAmount());
        assertEquals(1, diagnostics(EventType.EVENT_TYPE_REWARDED_ADUNIT_USER_REWARDED, "adcolony-rewarded").size());
    }

    @Test
    public void showBeforeLoadFailsWithAdNotLoadedAndShowsNothing() throws Exception {
        Recorder recorder = startAndInitialize();
        InterstitialAd interstitial = new InterstitialAd(activity, "adcolony-interstitial");
        // Uses the interstitial ad unit id; neither ad is loaded, so both shows must fail before
        // the format matters.
        RewardedAd rewarded = new RewardedAd(activity, "adcolony-interstitial");

        interstitial.show(recorder);
        rewarded.show(recorder);
        // Initialized plus one failure per show.
        recorder.await(3);

        assertEquals(List.of("initialized", "show failed AD_NOT_LOADED", "show failed AD_NOT_LOADED"), recorder.events);
        assertTrue(impressions.isEmpty());
        assertEquals(AdState.UNLOADED, interstitial.adState.getAdState());
    }

    @Test
    public void adapterShowFailureReachesTheAppAndTheDiagnosticsAndUnloadsTheUnit() throws Exception {
        host.backend.putAdUnit("vungle-rewarded", adUnit(Enums.AdUnitFormat.REWARDED,
                lineItem("li-vungle-rewarded", Enums.AdNetworkName.VUNGLE, "placementId", "placement-rewarded")));
        Recorder recorder = startAndInitialize();
        InterstitialAd interstitial = load(new InterstitialAd(activity, "vungle-interstitial"), recorder);
        RewardedAd rewarded = load(new RewardedAd(activity, "vungle-rewarded"), recorder);
        // Resetting Vungle after both loads leaves the adapter with no ad to play, so each show
        // fails inside the adapter.
        Vungle.reset();

        interstitial.show(recorder);
        rewarded.show(recorder);
        recorder.await(5);

        // The adapter's failure reaches the app as AD_NOT_LOADED, once per ad, after both loads.
        assertEquals(List.of("initialized", "loaded", "loaded", "show failed AD_NOT_LOADED", "show failed AD_NOT_LOADED"), recorder.events);
        assertEquals(AdState.UNLOADED, interstitial.adState.getAdState());
        assertEquals(AdState.UNLOADED, rewarded.adState.getAdState());
        List<DiagnosticsEvent> interstitialFailures = diagnostics(EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED, "vungle-interstitial");
        assertEquals(1, interstitialFailures.size());
        // Diagnostics carry the error as SHOW_ERROR_ plus the ShowError name, and the line item
        // that failed.
        assertEquals("SHOW_ERROR_AD_NOT_LOADED", interstitialFailures.get(0).getStrMetadataMap().get("ERROR_TYPE"));
        assertEquals("li-vungle", interstitialFailures.get(0).getStrMetadataMap().get("LINE_ITEM_ID"));
        assertEquals(1, diagnostics(EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED, "vungle-rewarded").size());
    }

    /**
     * Notes how many events were heard, loads, waits for exactly one more and asserts it is
     * "loaded"; a failed load therefore fails the test here with the failure event in the message.
     * The generic type hands back an InterstitialAd or RewardedAd unchanged.
     */
    private <T extends AdUnitRequest<?, ?, ?>> T load(T ad, Recorder recorder) {
        int heard = recorder.events.size();
        ad.load(recorder);
        recorder.await(heard + 1);
        assertEquals("loaded", recorder.events.get(heard));
        return ad;
    }

    /**
     * Reads only the diagnostics received so far, without waiting, keeping those matching both the
     * event type and the ad unit id; a body that does not parse throws.
     */
    private List<DiagnosticsEvent> diagnostics(EventType type, String adUnitId) throws Exception {
        List<DiagnosticsEvent> found = new ArrayList<>();
        for (byte[] body : host.diagnostics) {
            DiagnosticsEvent event = DiagnosticsEvent.parseFrom(body);
            if (event.getEventType() == type && event.getAdUnitId().equals(adUnitId)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits until the backend got these actions for the ad unit's line item. */
    private void awaitLineItemActions(String adUnitId, String lineItemId, LineItemAction... actions) {
        // Builds the same "adUnitId lineItemId action" strings the describe function below makes
        // from each post, with the action's enum name.
        String[] expected = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            expected[i] = adUnitId + " " + lineItemId + " " + actions[i];
        }
        awaitPosts("/lineitemevent", TrackingEvents.LineItemEvent.parser(),
                event -> event.getAdUnitId() + " " + event.getEventId() + " " + event.getAction(), expected);
    }
}
