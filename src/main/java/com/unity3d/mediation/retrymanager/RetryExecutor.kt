package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.tracking.HttpClient

/**
 * Runs a request and runs it again when it fails.
 */
interface RetryExecutor {

    /**
     * Runs [action], handing it the callback the request reports to.
     *
     * @param description what the request is, for the log
     * @param callback hears the outcome as [mode] says
     */
    fun execute(
        action: (HttpClient.HttpCallback) -> Unit,
        description: String,
        callback: HttpClient.HttpCallback,
        mode: RetryManager.RetryMode
    )
}
