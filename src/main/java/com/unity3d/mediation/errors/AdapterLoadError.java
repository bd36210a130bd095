package com.unity3d.mediation.errors;

/**
 * Why a line item could not be loaded through its ad network adapter.
 */
public enum AdapterLoadError {
    NO_FILL,
    TOO_MANY_REQUESTS,
    ADAPTER_AD_NETWORK_ERROR,
    ADAPTER_PARAM_FAILURE,
    INITIALIZATION_ERROR,
    ADAPTER_NOT_FOUND,
    TIMED_OUT
}
