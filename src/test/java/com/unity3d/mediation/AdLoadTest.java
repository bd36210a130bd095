package com.unity3d.mediation;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.google.protobuf.InvalidProtocolBufferException;
import com.unity3d.mediation.adcolonyadapter.adcolony.AdColonyAds;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.standin.HostStandIn;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;
import com.vungle.warren.Vungle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdNetworkName.ADCOLONY;
import static com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdNetworkName.ADMOB;
import static com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdNetworkName.VUNGLE;
import static com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdUnitFormat.INTERSTITIAL;
import static com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdUnitFormat.REWARDED;
import static com.unity3d.mediation.standin.BackendStandIn.adUnit;
import static com.unity3d.mediation.standin.BackendStandIn.lineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Loading interstitial and rewarded ads as an app does and the ways a load fails.
 */
public class AdLoadTest extends SdkTestBase {

    // The waterfall skips a line item without an adapter and one with a zone AdColony was not
    // configured with, then the Vungle line item loads; each outcome is reported to the backend.
    @Test
    public void interstitialSkipsLineItemsThatCannotLoadAndLoadsTheNextOne() {
        // Line items are tried in this order, so the first two must fail before the Vungle one is
        // tried.
        host.backend.putAdUnit("interstitial", adUnit(INTERSTITIAL,
                lineItem("line-admob", ADMOB, "adUnit", "no-adapter-here"),
                lineItem("line-adcolony", ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-not-configured"),
                lineItem("line-vungle", VUNGLE, "placementId", "vungle-interstitial")));
        startAndInitialize();
        InterstitialAd ad = new InterstitialAd(activity, "interstitial");

        // There is only one callback, because line item failures do not reach the app.
        assertEquals(List.of("loaded"), load(ad).events);
        assertEquals(AdState.LOADED, ad.adState.getAdState());
        // Events are posted in waterfall order, one for each line item tried.
        awaitPosts("/lineitemevent", TrackingEvents.LineItemEvent.parser(),
                event -> event.getEventId() + " " + event.getAdNetwork() + " " + event.getAction(),
                "line-admob ADMOB LINE_ITEM_ACTION_AD_REQUEST_FAILED",
                "line-adcolony ADCOLONY LINE_ITEM_ACTION_AD_REQUEST_FAILED",
                "line-vungle VUNGLE LINE_ITEM_ACTION_AD_RECEIVED");
    }

    // An AdColony line item loaded before AdColony was initialized configures AdColony with the zones it
    // knows, none, so its zone is refused at once and the next line item loads.
    @Test
    public void adColonyLineItemBeforeAdColonyIsInitializedIsRefusedAndTheNextOneLoads() {
        try {
            AdColonyAds.reset(); // forgets the app id and zones of earlier tests, then throws
        } catch (RuntimeException expected) {
        }
        // Drops the initialization response's first adapter class, so that adapter is not
        // initialized at startup.
        host.backend.initializationResponse = host.backend.initializationResponse.toBuilder().removeAdapterClasses(0).build();
        host.backend.putAdUnit("interstitial", adUnit(INTERSTITIAL,
                lineItem("line-adcolony", ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-interstitial"),
                lineItem("line-vungle", VUNGLE, "placementId", "vungle-interstitial")));
        startAndInitialize();

        assertEquals(List.of("loaded"), load(new InterstitialAd(activity, "interstitial")).events);
        awaitPosts("/lineitemevent", TrackingEvents.LineItemEvent.parser(),
                event -> event.getEventId() + " " + event.getAction(), "line-adcolony LINE_ITEM_ACTION_AD_REQUEST_FAILED");
    }

    // A rewarded ad unit loads through the rewarded loader factory and AdColony's rewarded adapter.
    @Test
    public void rewardedAdLoadsFromAdColonysRewardedZone() {
        host.backend.putAdUnit("rewarded", adUnit(REWARDED,
                lineItem("line-adcolony-rewarded", ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-rewarded")));
        startAndInitialize();

        assertEquals(List.of("loaded"), load(new RewardedAd(activity, "rewarded")).events);
    }

    // Vungle's bid token goes out in the configuration request, and the header-bidder line item the
    // backend answers with loads Vungle's ad by its markup.
    @Test
    public void headerBidderTokenGoesOutAndItsLineItemLoadsByMarkup() throws Exception {
        host.backend.putAdUnit("bidding", adUnit(INTERSTITIAL,
                lineItem("line-vungle-bid", VUNGLE, "placementId", "vungle-bid", "adm", "bid-markup").toBuilder()
                        .setLineItemUsageType(Enums.UsageType.HEADER_BIDDER).build()));
        startAndInitialize();

        assertEquals(List.of("loaded"), load(new InterstitialAd(activity, "bidding")).events);
        List<String> tokens = new ArrayList<>();
        // get(0) is the single configuration request, sent for the one load.
        for (Sdk.ConfigurationRequest.AdapterConfiguration configuration : configurationRequests().get(0).getAdapterConfigsList()) {
            tokens.add(configuration.getAdnetworkName() + " " + configuration.getToken());
        }
        // Exactly one adapter sends a token, and it is the one Vungle hands out now.
        assertEquals(List.of("VUNGLE " + Vungle.getAvailableBidTokens(activity)), tokens);
        assertTrue("Vungle's ad was not loaded by the line item's markup", Vungle.canPlayAd("vungle-bid", "bid-markup"));
    }

    // A consent recorded before the load reaches the configuration request and AdColony's app
    // options; the advertising id goes out unless the app's scrub_pii preference is set.
    @Test
    public void consentReachesTheRequestAndAdColonyAndScrubPiiKeepsTheAdvertisingIdOut() throws Exception {
        host.backend.putAdUnit("interstitial", adUnit(INTERSTITIAL,
                lineItem("line-adcolony", ADCOLONY, "appId", ADCOLONY_APP, "zoneId", "zone-interstitial")));
        startAndInitialize();
        // Recorded after initialization and before the load, so the first configuration request
        // carries it.
        DataPrivacy.userGaveConsent(ConsentStatus.GIVEN, DataPrivacyLaw.GDPR, activity);

        assertEquals(List.of("loaded"), load(new InterstitialAd(activity, "interstitial")).events);
        Sdk.ConfigurationRequest.PrivacyInformation privacy = configurationRequests().get(0).getPrivacyInformation();
        assertEquals(Enums.PermissionStatus.PERMISSION_STATUS_GIVEN, privacy.getLawConsent().getGdpr());
        // Given GDPR consent reaches AdColony as the string "1".
        assertEquals("1", AdColony.getAppOptions().getPrivacyConsentString("GDPR"));
        assertFalse("no advertising id without scrub_pii", privacy.getIfa().isEmpty());

        // commit() writes synchronously, so the second load already sees scrub_pii.
        activity.getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("scrub_pii", true).commit();
        assertEquals(List.of("loaded"), load(new InterstitialAd(activity, "interstitial")).events);
        assertEquals("", configurationRequests().get(1).getPrivacyInformation().getIfa());
    }

    // The backend's ad unit is an interstitial: a rewarded ad unit of that id must not load it.
    @Test
    public void adUnitOfAnotherFormatFailsWithNetworkError() {
        host.backend.putAdUnit("interstitial-only", adUnit(INTERSTITIAL,
                lineItem("line-vungle", VUNGLE, "placementId", "vungle-interstitial")));
        startAndInitialize();

        // A format mismatch fails as NETWORK_ERROR, not NO_FILL.
        assertEquals(List.of("load failed NETWORK_ERROR"), load(new RewardedAd(activity, "interstitial-only")).events);
    }

    // A 404 fails the load, and the next request for that ad unit waits min(2^1, 30) s after the failure.
    @Test
    public void unknownAdUnitFailsAndItsNextRequestWaitsForTheRetryDelay() {
        startAndInitialize();

        assertEquals(List.of("load failed NETWORK_ERROR"), load(new InterstitialAd(activity, "unknown")).events);
        // Taken after the failure callback, so the measured wait is slightly shorter than the true
        // delay.
        long failedAt = System.currentTimeMillis();
        // Not awaited; the test times the second /waterfall post instead.
        new InterstitialAd(activity, "unknown").load(new Recorder());
        HostStandIn.idleUntil(() -> host.backend.bodies("/waterfall").size() >= 2);
        long waited = System.currentTimeMillis() - failedAt;
        // min(2^1, 30) s is 2000 ms. The 1500 to 3500 ms window allows scheduling slack on both
        // sides.
        assertTrue("second request " + waited + " ms after the 404", waited >= 1500 && waited < 3500);
    }

    // No line item loads (Vungle's has no placement id): the load fails with no fill, the ad unit is
    // unloaded again and the backend hears that the waterfall failed.
    @Test
    public void waterfallWhereNothingLoadsFailsWithNoFill() {
        // This line item carries no parameters at all.
        host.backend.putAdUnit("no-fill", adUnit(INTERSTITIAL, lineItem("line-vungle-no-placement", VUNGLE)));
        startAndInitialize();
        InterstitialAd ad = new InterstitialAd(activity, "no-fill");

        assertEquals(List.of("load failed NO_FILL"), load(ad).events);
        // A failed load leaves the ad unit UNLOADED.
        assertEquals(AdState.UNLOADED, ad.adState.getAdState());
        awaitPosts("/waterfallevent", TrackingEvents.WaterfallEvent.parser(),
                event -> event.getAdUnitId() + " " + event.getAction(), "no-fill WATERFALL_ACTION_AD_REQUEST_FAILED");
    }

    /** Loads the ad unit as the app does and waits for its one load callback. */
    private Recorder load(AdUnitRequest<?, ?, ?> ad) {
        Recorder recorder = new Recorder();
        ad.load(recorder);
        // Waits for the first callback only; a second one would not be seen.
        recorder.await(1);
        return recorder;
    }

    /**
     * Parses every /waterfall body in the order bodies() returns them, so index 0 is the first
     * load's request.
     */
    private List<Sdk.ConfigurationRequest> configurationRequests() throws InvalidProtocolBufferException {
        List<Sdk.ConfigurationRequest> requests = new ArrayList<>();
        for (byte[] body : host.backend.bodies("/waterfall")) {
            requests.add(Sdk.ConfigurationRequest.parseFrom(body));
        }
        return requests;
    }
}
