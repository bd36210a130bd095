package com.unity3d.mediation.deviceinfo

/**
 * Gives the device and app information sent with requests and diagnostics.
 */
internal interface DeviceInfoProvider {
    val deviceProfile: ExtendedDeviceInfo
    val cleartextTrafficPermitted: Boolean
    val emulator: Boolean
    val applicationVersion: String
    val networkInfo: DeviceInfo
    /**
     * The version that ad units pass to the loader and to tracking calls.
     */
    val sdkVersion: String
}
