/*
 * Holds only string constants; the private constructor stops anyone creating an instance.
 */
package com.unity3d.mediation.vungleadapter.vungle;

/**
 * Mediation key names and values.
 */
public class VungleKeys {
    public static final String PLACEMENT_ID_KEY = "placementId";
    public static final String APP_ID_KEY = "appId";
    public static final String ADM_KEY = "adm";

    public static final String GDPR_CONSENT_VERSION = "1.0.0";

    private VungleKeys() {}
}
