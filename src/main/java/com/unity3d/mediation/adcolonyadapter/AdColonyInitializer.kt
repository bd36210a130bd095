/*
 * Registers the AdColony provider with MediationAdaptersManager when androidx.startup runs this
 * initializer. dependencies makes UnityMediationSDKInitializer run first, and create yields Unit
 * because there is no result to share.
 */
package com.unity3d.mediation.adcolonyadapter

import android.content.Context
import androidx.startup.Initializer
import com.unity3d.mediation.UnityMediationSDKInitializer
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager

public class AdColonyInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        MediationAdaptersManager.registerAdNetwork(AdColonyAdaptersProvider.adNetwork, AdColonyAdaptersProvider())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(UnityMediationSDKInitializer::class.java)
    }
}
