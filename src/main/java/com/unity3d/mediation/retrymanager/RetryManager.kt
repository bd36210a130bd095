/*
 * Runs a callback-style request and tries it again, up to maxRetries times, when an attempt
 * throws, reports a failure or gets an unsuccessful response. Each attempt gets its own wrapper
 * callback. The wrapper passes the outcome to the caller's callback, then decides whether to
 * schedule the next attempt on one shared daemon thread after a doubling delay.
 */
package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.HttpClient
import okhttp3.Response
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Retries a failed request (an exception or an unsuccessful response) up to [maxRetries] times,
 * waiting longer before each retry. Retries are scheduled; the caller's thread never waits.
 */
open class RetryManager : RetryExecutor {

    /**
     * How many times a failed request is tried again; set from the server's configuration.
     */
    @Volatile
    @JvmField
    var maxRetries: Int = 0

    enum class RetryMode {
        /**
         * The callback hears every attempt: each response and each exception.
         */
        PER_ATTEMPT
    }

    override fun execute(
        action: (HttpClient.HttpCallback) -> Unit,
        description: String,
        callback: HttpClient.HttpCallback,
        mode: RetryMode
    ) {
        // Attempt 0 runs on the caller's thread. Every retry runs on the scheduler thread.
        runAttempt(action, description, callback, 0)
    }

    private fun runAttempt(
        action: (HttpClient.HttpCallback) -> Unit,
        description: String,
        callback: HttpClient.HttpCallback,
        attempt: Int
    ) {
        // Lets each attempt report once. A second report from the same attempt is dropped, so it
        // cannot start a second retry chain.
        val reported = AtomicBoolean(false)
        val attemptCallback = object : HttpClient.HttpCallback {
            override fun onFailure(exception: Exception) {
                if (!reported.compareAndSet(false, true)) return
                try {
                    callback.onFailure(exception)
                } finally {
                    // The retry sits in finally so that a callback which throws still leads to the
                    // next attempt.
                    retryIfAllowed(action, description, callback, attempt)
                }
            }

            override fun onResponse(response: Response) {
                if (!reported.compareAndSet(false, true)) return
                // Read before the response is handed over, because the callback owns the response
                // and closes it.
                val successful = response.isSuccessful
                try {
                    callback.onResponse(response)
                } finally {
                    if (!successful) {
                        retryIfAllowed(action, description, callback, attempt)
                    }
                }
            }
        }

        // An action that throws counts as a failed attempt and is retried like one. If it had
        // already reported, the flag drops this second report.
        try {
            action(attemptCallback)
        } catch (e: Exception) {
            attemptCallback.onFailure(e)
        }
    }

    private fun retryIfAllowed(
        action: (HttpClient.HttpCallback) -> Unit,
        description: String,
        callback: HttpClient.HttpCallback,
        attempt: Int
    ) {
        // Read once so the check and the log use the same value if it changes meanwhile. With 0
        // nothing is retried; with 3, at most four tries run.
        val retries = maxRetries
        if (attempt >= retries) return

        // Waits 250 ms doubled per earlier retry: 250, 500, then 1000 ms. The shift stops at 10,
        // so from attempt 10 on the wait stays at 256000 ms.
        val delayMs = INITIAL_DELAY_MS shl minOf(attempt, MAX_DELAY_DOUBLINGS)
        Logger.fine("Retrying $description in $delayMs ms (retry ${attempt + 1} of $retries)")
        scheduler.schedule(
            { runAttempt(action, description, callback, attempt + 1) },
            delayMs,
            TimeUnit.MILLISECONDS
        )
    }

    companion object {
        private const val INITIAL_DELAY_MS = 250L
        private const val MAX_DELAY_DOUBLINGS = 10

        /**
         * Shared by every RetryManager and created on first use. Its thread is a daemon, so it
         * does not keep the process alive.
         */
        private val scheduler: ScheduledExecutorService by lazy {
            Executors.newSingleThreadScheduledExecutor { runnable ->
                Thread(runnable, "unity-mediation-retry").apply { isDaemon = true }
            }
        }
    }
}
