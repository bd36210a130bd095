/*
 * Consent values stored per privacy law; UNKNOWN stands for none recorded.
 */
package com.unity3d.mediation;

public enum ConsentStatus {
    UNKNOWN,
    GIVEN,
    DENIED
}
