/*
 * Holds the values VungleAds needs before starting the SDK: app id, GDPR and CCPA consent in the
 * SDK's Consent type, a GDPR consent version, and the ad markup. create reads these from a
 * MediationAdapterConfiguration and translates each ConsentStatus. All fields are final, so an
 * instance cannot change after construction.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.vungle.warren.Vungle;

import java.util.Map;

/**
 * Vungle Request data required for initialization of Vungle SDK
 */
public class InitializationRequestData {
    private final String appId;
    /**
     * Null means there is no GDPR consent to forward. VungleAds then does not update the SDK's
     * GDPR status.
     */
    private final Vungle.Consent gdprConsent;
    /**
     * Always VungleKeys.GDPR_CONSENT_VERSION when the instance is built through create.
     */
    private final String gdprConsentVersion;
    private final Vungle.Consent ccpaConsent;
    private final String adm;

    public InitializationRequestData(String appId, Vungle.Consent gdprConsent, String gdprConsentVersion, Vungle.Consent ccpaConsent, String adm) {
        this.appId = appId;
        this.gdprConsent = gdprConsent;
        this.gdprConsentVersion = gdprConsentVersion;
        this.ccpaConsent = ccpaConsent;
        this.adm = adm;
    }

    public String getAppId() {
        return appId;
    }

    public Vungle.Consent getGdprConsent() {
        return gdprConsent;
    }

    public String getGdprConsentVersion() {
        return gdprConsentVersion;
    }

    public Vungle.Consent getCcpaConsent() {
        return ccpaConsent;
    }

    public String getAdm() {
        return adm;
    }

    /**
     * Factory method to create initialization request data.
     *
     * @param configuration the mediation adapter configuration
     * @return {@link InitializationRequestData} which contains mapped parameters for initialization
     */
    public static InitializationRequestData create(MediationAdapterConfiguration configuration) {
        // A law missing from this map yields null consent for that law.
        Map<DataPrivacyLaw, ConsentStatus> privacyLawParameters = configuration.getPrivacyLawParameters();
        String appId = configuration.getAdapterParameter(VungleKeys.APP_ID_KEY);
        Vungle.Consent gdprConsent = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.GDPR));
        Vungle.Consent ccpaConsent = getConsentStatus(privacyLawParameters.get(DataPrivacyLaw.CCPA));
        String adm = configuration.getAdapterParameter(VungleKeys.ADM_KEY);
        return new InitializationRequestData(appId, gdprConsent, VungleKeys.GDPR_CONSENT_VERSION, ccpaConsent, adm);
    }

    /**
     * Maps GIVEN to OPTED_IN and DENIED to OPTED_OUT. Null and any other status become null, so
     * nothing is sent. For example, a map with only GDPR set to DENIED gives OPTED_OUT for GDPR
     * and null for CCPA.
     */
    private static Vungle.Consent getConsentStatus(ConsentStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case GIVEN:
                return Vungle.Consent.OPTED_IN;
            case DENIED:
                return Vungle.Consent.OPTED_OUT;
            default:
                return null;
        }
    }
}
