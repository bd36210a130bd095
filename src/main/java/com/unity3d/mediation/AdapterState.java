/*
 * The stages an ad network adapter's initialization passes through.
 */
package com.unity3d.mediation;

public enum AdapterState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
}
