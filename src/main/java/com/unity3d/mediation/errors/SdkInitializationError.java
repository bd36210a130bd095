package com.unity3d.mediation.errors;

/**
 * Why the SDK could not be initialized.
 */
public enum SdkInitializationError {
    /** The initialization request failed: no connection, an I/O error or an unsuccessful HTTP status. */
    NETWORK_ERROR,
    /** The initialization response could not be used. */
    INITIALIZATION_ERROR
}
