package com.unity3d.mediation.s2s

import com.unity3d.mediation.s2s.v1.proto.S2SEvents
import com.unity3d.mediation.tracking.HttpClient

/**
 * Sends [event] to [url] through the sender's http client, reporting to the given callback.
 */
internal class S2SSendLambda(
        private val sender: S2SEventSender,
        private val event: S2SEvents.S2SEvent,
        private val url: String
) : (HttpClient.HttpCallback) -> Unit {
    /**
     * The event is serialized on every call, so invoking this again resends the same bytes to the
     * same url.
     */
    override fun invoke(callback: HttpClient.HttpCallback) {
        sender.httpClient.sendRequest(event.toByteArray(), url, callback)
    }
}
