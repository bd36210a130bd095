/*
 * Adds screen size, user agent, language and device type to the DeviceInfo fields, passing the
 * shared fields to the superclass constructor.
 */
package com.unity3d.mediation.deviceinfo

internal class ExtendedDeviceInfo(
    make: String,
    model: String,
    sdkVersion: Int,
    osVersion: String,
    deviceConnectivityType: ConnectivityType,
    val screenHeight: Int,
    val screenWidth: Int,
    val userAgent: String,
    val language: String,
    val deviceType: DeviceType

) : DeviceInfo(make, model, sdkVersion, osVersion, deviceConnectivityType)
