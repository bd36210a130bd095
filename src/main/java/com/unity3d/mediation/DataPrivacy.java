/*
 * Keeps one consent per privacy law in private shared preferences, keyed by the law's enum name
 * with the consent's enum name as the value.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/**
 * The consents the app recorded, kept in the SDK's privacy preferences.
 */
public final class DataPrivacy {
    static final String PREFERENCES = "unity_mediation_data+privacy";

    private DataPrivacy() {
    }

    /**
     * Records the user's consent for a data privacy law.
     */
    public static void userGaveConsent(ConsentStatus consent, DataPrivacyLaw law, Context context) {
        // apply writes in the background; recording the same law again overwrites the earlier
        // consent.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(law.name(), consent.name()).apply();
    }

    public static Map<DataPrivacyLaw, ConsentStatus> getConsentStatuses(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Map<DataPrivacyLaw, ConsentStatus> statuses = new EnumMap<>(DataPrivacyLaw.class);
        for (DataPrivacyLaw law : DataPrivacyLaw.values()) {
            // Every law gets an entry, UNKNOWN when nothing is stored; valueOf throws if a stored
            // value names no ConsentStatus.
            statuses.put(law, ConsentStatus.valueOf(preferences.getString(law.name(), ConsentStatus.UNKNOWN.name())));
        }
        return statuses;
    }
}
