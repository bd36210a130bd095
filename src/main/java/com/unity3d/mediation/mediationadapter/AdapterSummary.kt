/*
 * Pairs one ad network with its adapter and network SDK version strings.
 */
package com.unity3d.mediation.mediationadapter

internal data class AdapterSummary(val adNetwork: AdNetwork, @JvmField val adapterSDKVersion: String,
                                   @JvmField val adNetworkSDKVersion: String)
