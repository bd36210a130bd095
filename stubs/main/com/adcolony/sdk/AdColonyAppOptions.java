// Stand-in for AdColony's SDK (not served by any registry): app-wide options, keeping the
// privacy frameworks and consent strings it was given.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private boolean keepScreenOn;
    private final Map<String, Boolean> privacyFrameworkRequired = new HashMap<>();
    private final Map<String, String> privacyConsentStrings = new HashMap<>();

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean getKeepScreenOn() {
        return keepScreenOn;
    }

    public void setPrivacyFrameworkRequired(String framework, boolean required) {
        privacyFrameworkRequired.put(framework, required);
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        return Boolean.TRUE.equals(privacyFrameworkRequired.get(framework));
    }

    public void setPrivacyConsentString(String framework, String consent) {
        privacyConsentStrings.put(framework, consent);
    }

    /** The consent string given for the framework, or null. */
    public String getPrivacyConsentString(String framework) {
        return privacyConsentStrings.get(framework);
    }
}
