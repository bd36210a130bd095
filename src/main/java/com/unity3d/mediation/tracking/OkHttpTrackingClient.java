package com.unity3d.mediation.tracking;

import com.unity3d.mediation.logger.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts protobuf request bodies with OkHttp.
 */
public class OkHttpTrackingClient implements HttpClient {
    private static final MediaType PROTOBUF = MediaType.get("application/x-protobuf");

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void sendRequest(byte[] body, String url, HttpCallback callback) {
        Request request;
        // A malformed URL makes the request builder throw. The failure goes to the callback,
        // synchronously on the caller's thread, instead of being thrown.
        try {
            request = buildRequest(body, url);
        } catch (IllegalArgumentException exception) {
            callback.onFailure(exception);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                callback.onFailure(exception);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status arrives here, and the callback owns and closes the response.
                callback.onResponse(response);
            }
        });
    }

    /**
     * Posts {@code body} to {@code url} and waits for the answer. A call that fails with an
     * IOException is tried again, up to {@code retryCount} more times, while the overall
     * {@code timeoutMs} lasts.
     *
     * @return the server's response, successful or not; the caller closes it
     * @throws IOException the failure of the last attempt, or the timeout when no attempt was left
     */
    public Response sendRequest(byte[] body, String url, int retryCount, long timeoutMs) throws IOException {
        Request request;
        try {
            request = buildRequest(body, url);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid request URL: " + url, exception);
        }

        // nanoTime is monotonic, so clock changes neither stretch nor cut the timeout.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        IOException lastFailure = null;
        // retryCount 2 allows up to 3 attempts.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            long remainingMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            // Less than 1 ms left counts as none, and no further attempt is made.
            if (remainingMs <= 0) {
                break;
            }
            // Each attempt gets only what is left: with 5000 ms overall and a first failure at
            // 3200 ms, the next attempt has about 1800 ms.
            OkHttpClient timedClient = client.newBuilder()
                .callTimeout(remainingMs, TimeUnit.MILLISECONDS)
                .build();
            try {
                // Unsuccessful responses are returned too; only an IOException is retried.
                return timedClient.newCall(request).execute();
            } catch (IOException exception) {
                lastFailure = exception;
                // An interrupted thread stops retrying.
                if (exception instanceof InterruptedIOException && Thread.currentThread().isInterrupted()) {
                    break;
                }
                Logger.fine("Request to " + url + " failed (attempt " + (attempt + 1) + "): " + exception);
            }
        }

        // This is null only when no attempt ran.
        if (lastFailure == null) {
            lastFailure = new InterruptedIOException("Request to " + url + " timed out after " + timeoutMs + " ms.");
        }
        throw lastFailure;
    }

    private static Request buildRequest(byte[] body, String url) {
        return new Request.Builder()
            .url(url)
            .post(RequestBody.create(body, PROTOBUF))
            .build();
    }
}
