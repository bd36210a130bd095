/*
 * Implements InstantiationService with no server behind it. Both requests throw IOException at
 * once, whatever their arguments, so a caller gets the declared failure and never a response
 * object.
 */
package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import java.io.IOException

/**
 * An instantiation service with no backend: it serves no configuration, so every request fails.
 */
class StubInstantiationService : InstantiationService {

    /**
     * Nothing is sent, and appID, consents and the other arguments are never read.
     */
    @Throws(IOException::class)
    override fun getConfiguration(
        appID: String,
        adUnitId: String,
        bundleId: String?,
        adapterConfigurations: ArrayList<ConfigurationRequestEntry>?,
        consents: Map<DataPrivacyLaw, ConsentStatus>,
        scrubPii: Boolean,
        installationId: String?
    ): Sdk.ConfigurationResponse {
        throw IOException("The stub instantiation service serves no ad unit configuration.")
    }

    @Throws(IOException::class)
    override fun initialize(
        appID: String,
        installationId: String?,
        consents: Map<DataPrivacyLaw, ConsentStatus>
    ): Sdk.InitializationResponse {
        // Initialization fails the same way, before any work is done.
        throw IOException("The stub instantiation service serves no initialization configuration.")
    }
}
