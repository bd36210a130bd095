/*
 * Builds the MediationSdkImpl singleton from the given context when androidx.startup runs it, with
 * no initializers required first.
 */
package com.unity3d.mediation

import android.content.Context
import androidx.startup.Initializer

/**
 * Builds the SDK at app start.
 */
class UnityMediationSDKInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        MediationSdkImpl.instance = MediationSdkImpl(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
