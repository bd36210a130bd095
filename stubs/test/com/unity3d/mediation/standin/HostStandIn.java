// Stand-in for the host app: what an Android app and its device do around the SDK at app start.
// It starts the backend stand-in on this machine and points the SDK's settings at it, registers the
// advertising-id service stand-in, and runs the SDK's initializers as androidx.startup does.
// DiagnosticEventTracker posts to a fixed outside host that no run may call: the stand-in keeps those
// posts here instead, as a device without a route to that host would never deliver them.
package com.unity3d.mediation.standin;

import android.app.Application;
import android.os.Looper;

import androidx.startup.AppInitializer;

import com.unity3d.mediation.MediationSdkImpl;
import com.unity3d.mediation.adcolonyadapter.AdColonyInitializer;
import com.unity3d.mediation.tracking.HttpClient;
import com.unity3d.mediation.vungleadapter.VungleInitializer;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

public class HostStandIn implements Closeable {
    private static final long WAIT_LIMIT_MS = 20000L;

    public final MockWebServer server = new MockWebServer();
    public final BackendStandIn backend = new BackendStandIn();
    public final AdvertisingIdServiceStandIn advertisingIdService = new AdvertisingIdServiceStandIn(UUID.randomUUID().toString());
    public final Application application;
    /** The bodies of the diagnostic events the SDK sent. */
    public final List<byte[]> diagnostics = new CopyOnWriteArrayList<>();

    public HostStandIn(Application application) throws IOException {
        this.application = application;
        server.setDispatcher(backend);
        server.start();
        System.setProperty("unity.mediation.instantiation.url", url("/v1"));
        System.setProperty("unity.mediation.tracking.url", url("/tracking"));
        advertisingIdService.register(application);
    }

    /** The address of a path on the backend stand-in, without a trailing slash. */
    public String url(String path) {
        return server.url(path).toString();
    }

    /** Runs the SDK's initializers after their dependencies, as the app's start does. */
    public void startApp() {
        AppInitializer initializer = AppInitializer.getInstance(application);
        // Only these two initializers run, and only when called here; androidx.startup runs the
        // initializers declared in the manifest by itself at app start.
        initializer.initializeComponent(AdColonyInitializer.class);
        initializer.initializeComponent(VungleInitializer.class);
        try {
            Object diagnosticTracker = MediationSdkImpl.instance.getDiagnosticTracker();
            Field httpClient = diagnosticTracker.getClass().getDeclaredField("httpClient");
            httpClient.setAccessible(true);
            httpClient.set(diagnosticTracker, (HttpClient) (body, url, callback) -> diagnostics.add(body));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, as the app's main thread would, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_LIMIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting on the main looper.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
