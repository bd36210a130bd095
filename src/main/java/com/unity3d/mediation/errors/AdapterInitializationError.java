package com.unity3d.mediation.errors;

/**
 * Why an ad network adapter could not be initialized.
 */
public enum AdapterInitializationError {
    ADAPTER_NOT_FOUND,
    ADAPTER_PARAM_FAILURE,
    ADAPTER_AD_NETWORK_ERROR
}
