// Stand-in for AdColony's SDK (not served by any registry): options of one ad request.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {
    private boolean confirmationDialog;
    private boolean resultsDialog;
    private final Map<String, String> options = new HashMap<>();

    public void enableConfirmationDialog(boolean enabled) {
        confirmationDialog = enabled;
    }

    public void enableResultsDialog(boolean enabled) {
        resultsDialog = enabled;
    }

    public void setOption(String key, String value) {
        options.put(key, value);
    }
}
