/*
 * Bundles the session info, HTTP client and retry manager used to send S2S events, plus a mutable
 * hostname.
 */
package com.unity3d.mediation.s2s

import com.unity3d.mediation.instantiationservice.SessionInfo
import com.unity3d.mediation.retrymanager.RetryManager
import com.unity3d.mediation.tracking.HttpClient

/**
 * Holds what is needed to send S2SEvents.
 */
internal open class S2SEventSender(
    val sessionManager: SessionInfo,
    val httpClient: HttpClient,
    val retryManager: RetryManager) : S2SSender {

    @JvmField var hostname: String? = null
}
