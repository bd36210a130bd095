package com.unity3d.mediation

/**
 * Failed requests per retry id: how many in a row, and when the last one failed (ms).
 */
internal class RetryCache {
    val retries: MutableMap<String, Pair<Int, Long>> = HashMap()

    @Synchronized
    fun addRetry(id: String) {
        // A first failure records a count of 1. Each later failure adds 1 and refreshes the time.
        val count = retries[id]?.first ?: 0
        retries[id] = Pair(count + 1, System.currentTimeMillis())
    }

    @Synchronized
    fun clearRetries(id: String) {
        retries.remove(id)
    }
}
