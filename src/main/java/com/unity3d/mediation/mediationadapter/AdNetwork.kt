/*
 * Lists the ad networks the mediation code knows about and converts each one to the matching
 * instantiation-service proto network name.
 */
package com.unity3d.mediation.mediationadapter

import com.unity3d.mediation.instantiationservice.v1.proto.Enums

enum class AdNetwork {
    ADCOLONY,
    ADMOB,
    APPLOVIN,
    FACEBOOK,
    IRONSOURCE,
    MOPUB,
    MINTEGRAL,
    UNITY,
    VUNGLE,
    UNKNOWN;

    fun asInitializationAdNetworkEnum(): Enums.AdNetworkName {
        return when (this) {
            ADCOLONY -> Enums.AdNetworkName.ADCOLONY
            ADMOB -> Enums.AdNetworkName.ADMOB
            APPLOVIN -> Enums.AdNetworkName.APPLOVIN
            FACEBOOK -> Enums.AdNetworkName.FACEBOOK
            IRONSOURCE -> Enums.AdNetworkName.IRONSOURCE
            MOPUB -> Enums.AdNetworkName.MOPUB
            UNITY -> Enums.AdNetworkName.UNITY
            VUNGLE -> Enums.AdNetworkName.VUNGLE
            // UNKNOWN and MINTEGRAL both become UNRECOGNIZED, so the proto value cannot tell them
            // apart, and a new constant needs its own branch because this when must cover every
            // value.
            UNKNOWN -> Enums.AdNetworkName.UNRECOGNIZED
            MINTEGRAL -> Enums.AdNetworkName.UNRECOGNIZED
        }
    }
}
