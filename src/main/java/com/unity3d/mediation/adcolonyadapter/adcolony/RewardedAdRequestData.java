/*
 * Extends RequestData with the rewarded-only flags for AdColony's confirmation and results
 * dialogs.
 */
package com.unity3d.mediation.adcolonyadapter.adcolony;

public class RewardedAdRequestData extends RequestData {
    private final boolean confirmationDialogEnabled;
    private final boolean resultsDialogEnabled;

    /**
     * Copies the base data through its getters, so a null app ID or zone ID becomes "" and a null
     * zone list becomes an empty array, while consent strings and ad markup keep their nulls.
     */
    public RewardedAdRequestData(RequestData superRequestData, boolean confirmationDialogEnabled,
            boolean resultsDialogEnabled) {
        super(superRequestData.getAppId(), superRequestData.getAllZoneIds(), superRequestData.getZoneId(),
                superRequestData.getGdprConsent(), superRequestData.getCcpaConsent(), superRequestData.getAdm());
        this.confirmationDialogEnabled = confirmationDialogEnabled;
        this.resultsDialogEnabled = resultsDialogEnabled;
    }

    public boolean isConfirmationDialogEnabled() {
        return confirmationDialogEnabled;
    }

    public boolean isResultsDialogEnabled() {
        return resultsDialogEnabled;
    }
}
