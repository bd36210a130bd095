package com.unity3d.mediation.errors;

/**
 * Why an ad unit could not be loaded.
 */
public enum LoadError {
    NETWORK_ERROR,
    UNKNOWN,
    SDK_NOT_INITIALIZED,
    NO_FILL
}
