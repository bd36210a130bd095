/*
 * The privacy laws for which a consent can be stored.
 */
package com.unity3d.mediation;

public enum DataPrivacyLaw {
    GDPR,
    CCPA,
    PIPLAdPersonalization,
    PIPLDataTransport
}
