/*
 * Tests SDK initialization against the backend: what a successful initialize sets in the SDK and
 * both adapters, how an error answer fails the load that was waiting, how listeners added during
 * and after initialization are called, and that the installation id persists. Two tests replace
 * the server's dispatcher to fail or hold the initialize request while passing every other request
 * to the backend, so they start the app and activity themselves instead of using
 * startAndInitialize.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.s2s.S2SEventSender;
import com.unity3d.mediation.standin.AdvertisingIdServiceStandIn;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.unity3d.mediation.standin.BackendStandIn.adUnit;
import static com.unity3d.mediation.standin.BackendStandIn.lineItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitializationTest extends SdkTestBase {
    @Test
    public void initializationConfiguresTheSdkAndBothAdapters() throws Exception {
        AdColony.setAppOptions(null); // the stand-in's options outlive a test: only this initialization may set them
        // Registered before the app starts, so the SDK's advertising id source reads this id.
        new AdvertisingIdServiceStandIn("advertising-id-1").register(host.application);

        Recorder recorder = startAndInitialize();

        assertEquals(List.of("initialized"), recorder.events);
        assertNotNull(AdColony.getAppOptions());
        assertTrue(Vungle.isInitialized());
        // The S2S hostname and the retry count come from the initialization response SdkTestBase
        // builds.
        assertEquals(host.url("/s2s"), ((S2SEventSender) sdk().s2sSender).hostname);
        assertEquals(1, sdk().retryManager.maxRetries);
        // Only Vungle is a header bidder in that response, so it is the one network with a token;
        // AdColony, a traditional network, has none.
        List<ConfigurationRequestEntry> tokens = sdk().tokenRegistry.fetchTokens(GAME_ID, "unit");
        assertEquals(1, tokens.size());
        assertEquals(Enums.AdNetworkName.VUNGLE, tokens.get(0).getAdNetworkName());
        assertFalse(tokens.get(0).getToken().isEmpty());
        assertEquals("advertising-id-1", sdk().advertisingIdSource.getAdvertisingId());
        // The first initialize post carries the game id and the installation id the SDK holds.
        Sdk.InitializationRequest request = Sdk.InitializationRequest.parseFrom(host.backend.bodies("/v1/initialize").get(0));
        assertEquals(GAME_ID, request.getAppId());
        assertEquals(sdk().services.getInstallationId(), request.getInstallationId());
    }

    @Test
    public void anErrorAnswerToInitializeFailsInitializationAndTheLoadThatWaited() {
        host.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Any path ending in /initialize gets HTTP 500; everything else goes to the
                // backend as usual.
                return request.getPath().endsWith("/initialize") ? new MockResponse().setResponseCode(500) : host.backend.dispatch(request);
            }
        });
        host.startApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();

        // The load is asked for before initialize is called, so it waits on initialization and
        // fails together with it.
        new InterstitialAd(activity, "unit").load(recorder);
        UnityMediation.initialize(GAME_ID, recorder);
        recorder.await(2);

        // Compared as sets because the order of the two failure callbacks is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("initialization failed NETWORK_ERROR", "load failed SDK_NOT_INITIALIZED")),
                new HashSet<>(recorder.events));
    }

    @Test
    public void listenersRegisteredWhileInitializationRunsGoOnAfterItAndLaterOnesAreCalledAtOnce() {
        CountDownLatch release = new CountDownLatch(1);
        host.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().endsWith("/initialize")) {
                    // Holds the initialize answer on the server's thread for up to 10 seconds, so
                    // the listener and the load below are both registered while it is pending.
                    release.await(10, TimeUnit.SECONDS);
                }
                return host.backend.dispatch(request);
            }
        });
        host.backend.putAdUnit("unit", adUnit(Enums.AdUnitFormat.INTERSTITIAL,
                lineItem("line-vungle", Enums.AdNetworkName.VUNGLE, "placementId", "vungle-interstitial")));
        host.startApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder initialization = new Recorder();
        Recorder load = new Recorder();

        UnityMediation.initialize(GAME_ID, initialization);
        new InterstitialAd(activity, "unit").load(load);
        // Lets the held initialize request answer.
        release.countDown();
        initialization.await(1);
        load.await(1);
        Recorder late = new Recorder();
        // Initialization has finished, so this listener should be answered at once without a new
        // request.
        UnityMediation.initialize(GAME_ID, late);
        late.await(1);

        assertEquals(List.of("initialized"), initialization.events);
        assertEquals(List.of("loaded"), load.events);
        assertEquals(List.of("initialized"), late.events);
        // The late listener caused no second initialize request.
        assertEquals(1, host.backend.bodies("/initialize").size());
    }

    @Test
    public void theInstallationIdOutlivesTheSdkInstance() {
        host.startApp();
        String installationId = sdk().services.getInstallationId();

        // A new instance built on the same application reads the same id, so the id is kept
        // outside the instance.
        MediationSdkImpl restarted = new MediationSdkImpl(host.application);

        assertEquals(installationId, restarted.services.getInstallationId());
    }
}
