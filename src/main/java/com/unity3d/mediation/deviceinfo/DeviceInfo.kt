/*
 * Holds read-only device and network fields: maker, model, API level, OS version and connectivity
 * type.
 */
package com.unity3d.mediation.deviceinfo

internal open class DeviceInfo(
    val make: String,
    val model: String,
    val sdkVersion: Int,
    val osVersion: String,
    val deviceConnectivityType: ConnectivityType
)
