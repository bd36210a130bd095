/*
 * Parameter keys for reading adapter configuration, the option key for ad markup, and the "0" and
 * "1" values that encode denied or given consent.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

public class AdColonyKeys {
    public static final String APP_ID = "appId";
    public static final String ZONE_ID_KEY = "zoneId";
    public static final String ZONE_ID_LIST_KEY = "configuredZoneIds";
    public static final String CONSENT_DENIED = "0";
    public static final String CONSENT_ACCEPTED = "1";
    public static final String CONFIRMATION_DIALOG_ENABLED_KEY = "confirmationDialogEnabled";
    public static final String RESULT_DIALOG_ENABLED_KEY = "resultDialogEnabled";
    public static final String ADM_KEY = "adm";

    private AdColonyKeys() {
    }
}
