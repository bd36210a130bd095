/*
 * Tests the SDK's tracking path against the MockWebServer backend held by the inherited host. The
 * first test checks that the tracker posts a protobuf initialization event with the game id,
 * session uuid, action and auction id. The second checks that RetryManager repeats a failed post
 * but not a successful one. The third checks that a 500 from the tracking service becomes a
 * diagnostic event. answerErrorOn replaces the server's dispatcher so chosen paths fail, and
 * attempts counts the callbacks RetryManager passes on.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.SdkTestBase;
import com.unity3d.mediation.deviceinfo.DeviceInfoCollector;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.retrymanager.RetryManager;
import com.unity3d.mediation.standin.HostStandIn;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.InitializationAction;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

public class TrackingTest extends SdkTestBase {
    @Test
    public void theSdksTrackerPostsAnInitializationEventToTheTrackingUrl() throws Exception {
        host.startApp();

        // The post runs asynchronously, so the body is read only after idleUntil has pumped the
        // main looper and the backend has recorded it.
        sdk().getTracker().onInitializeCalled(GAME_ID, "auction");

        String path = "/tracking/api/v1/initializationevent";
        HostStandIn.idleUntil(() -> !host.backend.bodies(path).isEmpty());
        TrackingEvents.InitializationEvent event = TrackingEvents.InitializationEvent.parseFrom(host.backend.bodies(path).get(0));
        assertEquals(GAME_ID, event.getGameId());
        assertEquals(sdk().sessionInfo.uuid, event.getInstanceId());
        assertEquals(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED, event.getAction());
        assertEquals("auction", event.getAuctionId());
    }

    @Test
    public void aFailedPostIsRetriedMaxRetriesTimesAndASuccessfulOneIsNot() throws Exception {
        answerErrorOn("/fail");
        RetryManager retryManager = new RetryManager();
        retryManager.maxRetries = 2;
        OkHttpTrackingClient client = new OkHttpTrackingClient();

        // maxRetries 2 gives one first attempt plus two retries, so three 500s; the 200 on /ok is
        // heard once; an unparsable url fails in the client and is retried the same three times.
        assertEquals("500 500 500", attempts(retryManager, client, host.url("/fail"), 3));
        assertEquals("200", attempts(retryManager, client, host.url("/ok"), 1));
        assertEquals("failure failure failure", attempts(retryManager, client, "not a url", 3));
    }

    @Test
    public void anErrorAnswerFromTheTrackingServiceBecomesAnHttpErrorDiagnosticEvent() throws Exception {
        answerErrorOn("/api/v1/initializationevent");
        List<byte[]> diagnostics = new CopyOnWriteArrayList<>();
        // Collects the diagnostic bodies and never calls the callback, so no diagnostic post is
        // retried or answered.
        HttpClient diagnosticsClient = (body, url, callback) -> diagnostics.add(body);
        DeviceInfoCollector deviceInfo = new DeviceInfoCollector(host.application);
        DiagnosticEventTracker diagnosticTracker = new DiagnosticEventTracker("", diagnosticsClient, new SessionInfo(), deviceInfo);
        // Because the base url is /tracking, the event goes to
        // /tracking/api/v1/initializationevent, whose suffix answerErrorOn made fail with 500.
        TrackingEventSender sender = new TrackingEventSender(host.url("/tracking"), new SessionInfo(), new OkHttpTrackingClient(),
                diagnosticTracker, deviceInfo, new RetryManager());

        sender.onInitializeCalled(GAME_ID, "auction");

        HostStandIn.idleUntil(() -> !diagnostics.isEmpty());
        DiagnosticEvents.DiagnosticsEvent event = DiagnosticEvents.DiagnosticsEvent.parseFrom(diagnostics.get(0));
        assertEquals(EventType.EVENT_TYPE_TRACKING_SERVICE_HTTP_ERROR, event.getEventType());
        assertEquals(GAME_ID, event.getMediationId());
        // The failing status reaches the diagnostic event as the STATUS_CODE numeric metric, and
        // the full posted url as the URL metadata.
        assertEquals(Integer.valueOf(500), event.getNumMetricsMap().get("STATUS_CODE"));
        assertEquals(host.url("/tracking/api/v1/initializationevent"), event.getStrMetadataMap().get("URL"));
    }

    /** Makes the backend answer 500 at paths ending in {@code pathSuffix}, and as before elsewhere. */
    private void answerErrorOn(String pathSuffix) {
        host.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().endsWith(pathSuffix) ? new MockResponse().setResponseCode(500) : host.backend.dispatch(request);
            }
        });
    }

    /**
     * Posts to the url through the retry manager and returns every attempt the callback heard (status codes,
     * or "failure"), once it heard the expected count and then waited past the time another retry would take.
     */
    private static String attempts(RetryManager retryManager, HttpClient client, String url, int expected) throws InterruptedException {
        // Callbacks arrive on OkHttp's threads while this thread polls the list, hence a
        // thread-safe list.
        List<String> heard = new CopyOnWriteArrayList<>();
        retryManager.execute(callback -> {
            client.sendRequest(new byte[]{1}, url, callback);
            // RetryManager takes a Kotlin function, so the Java lambda must return Unit.
            return kotlin.Unit.INSTANCE;
        }, "test post", new HttpClient.HttpCallback() {
            @Override
            public void onFailure(Exception exception) {
                heard.add("failure");
            }

            @Override
            public void onResponse(Response response) {
                heard.add(String.valueOf(response.code()));
                // Closing each response releases its connection back to OkHttp.
                response.close();
            }
        }, RetryManager.RetryMode.PER_ATTEMPT);
        long deadline = System.currentTimeMillis() + 5000;
        // If the 5 s limit passes first, the joined string is shorter than expected and the
        // caller's assertEquals fails instead of hanging.
        while (heard.size() < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(1500);
        return String.join(" ", heard);
    }
}
