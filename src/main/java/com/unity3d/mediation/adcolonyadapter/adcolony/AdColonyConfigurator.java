/*
 * Wraps the SDK configure call and builds AdColony app options that carry the keep-screen-on flag
 * and the GDPR and CCPA consent strings taken from RequestData.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

import android.app.Application;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyConfigurator {
    public static boolean configure(Application application, AdColonyAppOptions options, String appId,
            String[] zoneIds) {
        return AdColony.configure(application, options, appId, zoneIds);
    }

    /**
     * Builds new options on each call. A privacy framework is marked required only when its
     * consent string is non-null, and RequestData supplies that string as "0" or "1".
     */
    public static AdColonyAppOptions setupOptions(RequestData requestData) {
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setKeepScreenOn(true);

        if (requestData.getGdprConsent() != null) {
            appOptions.setPrivacyFrameworkRequired("GDPR", true);
            appOptions.setPrivacyConsentString("GDPR", requestData.getGdprConsent());
        }

        if (requestData.getCcpaConsent() != null) {
            appOptions.setPrivacyFrameworkRequired("CCPA", true);
            appOptions.setPrivacyConsentString("CCPA", requestData.getCcpaConsent());
        }

        return appOptions;
    }
}
