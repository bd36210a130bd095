package com.unity3d.mediation.errors;

/**
 * Why the SDK could not be initialized.
 */
public enum SdkInitializationError {
    /** The initialization request failed (no connection, an unsuccessful HTTP status) or its answer could not be read. */
    NETWORK_ERROR
}
