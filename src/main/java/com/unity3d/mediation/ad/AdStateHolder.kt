/*
 * Holds the current AdState of one ad unit in an AtomicReference, starting at UNLOADED, so threads
 * can read and replace it atomically.
 */
package com.unity3d.mediation.ad

import com.unity3d.mediation.AdState
import java.util.concurrent.atomic.AtomicReference

internal class AdStateHolder(
    val adUnitId: String
) {
    private val adState: AtomicReference<AdState> = AtomicReference(AdState.UNLOADED)
    fun getAdState(): AdState {
        return adState.get()
    }

    fun setState(state: AdState) {
        adState.set(state)
    }
}
