package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import java.io.IOException

/**
 * Unity's mediation backend: initializes the SDK and gives each ad unit's configuration.
 */
interface InstantiationService {

    /**
     * Requests the configuration (waterfall) of an ad unit.
     */
    @Throws(IOException::class)
    fun getConfiguration(
        appID: String,
        adUnitId: String,
        bundleId: String?,
        adapterConfigurations: ArrayList<ConfigurationRequestEntry>?,
        consents: Map<DataPrivacyLaw, ConsentStatus>,
        scrubPii: Boolean,
        installationId: String?
    ): Sdk.ConfigurationResponse

    /**
     * Requests the SDK's configuration for the app.
     */
    @Throws(IOException::class)
    fun initialize(
        appID: String,
        installationId: String?,
        consents: Map<DataPrivacyLaw, ConsentStatus>
    ): Sdk.InitializationResponse
}
