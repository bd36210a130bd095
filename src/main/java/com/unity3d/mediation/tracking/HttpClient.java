package com.unity3d.mediation.tracking;

import okhttp3.Response;

/**
 * Posts request bodies to a URL and reports each outcome to a callback.
 */
public interface HttpClient {
    /**
     * Posts {@code body} to {@code url} without blocking; the outcome goes to {@code callback}.
     */
    void sendRequest(byte[] body, String url, HttpCallback callback);

    /**
     * Hears the outcome of one request.
     */
    interface HttpCallback {
        /**
         * The request could not be completed.
         */
        void onFailure(Exception exception);

        /**
         * The server answered, successfully or not; the receiver closes the response.
         */
        void onResponse(Response response);
    }
}
