/*
 * Holds the app ID, zone IDs, consent strings and ad markup taken from the mediation adapter
 * configuration. create reads the adapter parameters and the privacy-law map. The getters turn a
 * missing app ID or zone ID into "" and a missing zone list into an empty array. Consent strings
 * and ad markup stay nullable.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

import java.util.Map;

public class RequestData {
    private final String appId;
    private final String zoneId;
    private final String[] allZoneIds;
    private final String gdprConsent;
    private final String ccpaConsent;
    private final String adm;

    /**
     * All fields are null, so the getters return "", an empty array, and null.
     */
    public static RequestData empty() {
        return new RequestData(null, null, null, null, null, null);
    }

    public RequestData(String appId, String[] allZoneIds, String zoneId, String gdprStatus, String ccpaStatus, String
            adm) {
        this.appId = appId;
        this.zoneId = zoneId;
        this.allZoneIds = allZoneIds;
        this.gdprConsent = gdprStatus;
        this.ccpaConsent = ccpaStatus;
        this.adm = adm;
    }

    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public String[] getAllZoneIds() {
        return allZoneIds == null ? new String[0] : allZoneIds;
    }

    public String getZoneId() {
        return zoneId == null ? "" : zoneId;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }

    public String getCcpaConsent() {
        return ccpaConsent;
    }

    public String getAdm() {
        return adm;
    }

    /**
     * Example: configuredZoneIds "z1,z2" gives ["z1","z2"], and a null or empty value gives an
     * empty array; split does not trim, so "z1, z2" gives " z2".
     */
    public static RequestData create(MediationAdapterConfiguration mediationAdapterConfiguration) {
        Map<DataPrivacyLaw, ConsentStatus> privacyLawParameters =
                mediationAdapterConfiguration.getPrivacyLawParameters();

        String appId = mediationAdapterConfiguration.getAdapterParameter(AdColonyKeys.APP_ID);
        String zoneId = mediationAdapterConfiguration.getAdapterParameter(AdColonyKeys.ZONE_ID_KEY);

        String zoneIdListStrings = mediationAdapterConfiguration.getAdapterParameter(AdColonyKeys.ZONE_ID_LIST_KEY);
        String[] allZoneIds = zoneIdListStrings == null || zoneIdListStrings.isEmpty() ? new String[0] :
                zoneIdListStrings.split(",");

        String gdprStatus = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.GDPR));
        String ccpaStatus = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.CCPA));

        String adm = mediationAdapterConfiguration.getAdapterParameter(AdColonyKeys.ADM_KEY);

        return new RequestData(appId, allZoneIds, zoneId, gdprStatus, ccpaStatus, adm);
    }

    /**
     * DENIED maps to "0" and GIVEN to "1"; null or any other status maps to null, which makes
     * setupOptions skip that framework.
     */
    private static String getConsentStatus(ConsentStatus consent) {
        if (consent == null) {
            return null;
        }
        switch (consent) {
        case DENIED:
            return AdColonyKeys.CONSENT_DENIED;
        case GIVEN:
            return AdColonyKeys.CONSENT_ACCEPTED;
        }
        return null;
    }

}
