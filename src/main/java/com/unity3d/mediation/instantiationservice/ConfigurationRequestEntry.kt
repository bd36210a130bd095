package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.instantiationservice.v1.proto.Enums

/**
 * One header bidder's entry in a configuration request: its versions, token and extra values.
 */
class ConfigurationRequestEntry(
    val adNetworkName: Enums.AdNetworkName,
    val sdkVersion: String,
    val adapterVersion: String,
    val token: String,
    val extra: Map<String, String>
)
