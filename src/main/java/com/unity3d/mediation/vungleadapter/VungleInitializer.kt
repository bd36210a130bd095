/*
 * Registers the provider with MediationAdaptersManager when androidx.startup runs at app launch,
 * keyed by the VUNGLE network.
 */
package com.unity3d.mediation.vungleadapter

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.unity3d.mediation.UnityMediationSDKInitializer
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager

@Keep
class VungleInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        MediationAdaptersManager.registerAdNetwork(
            VungleAdaptersProvider.adNetwork,
            VungleAdaptersProvider()
        )
    }

    /**
     * Lists UnityMediationSDKInitializer so that startup runs it before this create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(UnityMediationSDKInitializer::class.java)
    }
}
