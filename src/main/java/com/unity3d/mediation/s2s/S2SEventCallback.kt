/*
 * Handles the result of an s2s HTTP send only by writing a fine-level log line, leaving the
 * exception and the response untouched.
 */
package com.unity3d.mediation.s2s

import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.HttpClient
import okhttp3.Response

/**
 * Logs success and failure for sending S2SEvents
 */
internal class S2SEventCallback: HttpClient.HttpCallback {
    override fun onFailure(e: Exception) {
        Logger.fine("Failed to send an s2s callback event")
    }

    override fun onResponse(response: Response) {
        Logger.fine("Successfully sent s2s callback event")
    }
}
