/*
 * Three connection kinds, visible within this module; OTHER covers the rest.
 */
package com.unity3d.mediation.deviceinfo

internal enum class ConnectivityType {
    WIFI,
    CELLULAR,
    OTHER
}
