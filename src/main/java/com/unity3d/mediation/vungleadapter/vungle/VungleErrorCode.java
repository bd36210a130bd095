/*
 * Static helpers that turn a VungleException's numeric code into the mediation SDK's load and show
 * errors, and format a message from the code and text.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.vungle.warren.error.VungleException;

public class VungleErrorCode {
    /**
     * The private constructor prevents instantiation, since every member is static.
     */
    private VungleErrorCode() {
    }

    /**
     * Only codes 1 and 8 get specific load errors. Every other code falls back to
     * ADAPTER_AD_NETWORK_ERROR.
     */
    public static AdapterLoadError parseLoadError(VungleException vungleException) {
        switch (vungleException.getExceptionCode()) {
            case 1:
                return AdapterLoadError.NO_FILL;
            case 8:
                return AdapterLoadError.TOO_MANY_REQUESTS;
            default:
                return AdapterLoadError.ADAPTER_AD_NETWORK_ERROR;
        }
    }

    /**
     * Five codes, 1, 11, 19, 23 and 24, map to AD_NOT_LOADED; any other code becomes
     * AD_NETWORK_ERROR.
     */
    public static ShowError parseShowError(VungleException vungleException) {
        switch (vungleException.getExceptionCode()) {
            case 1:
            case 11:
            case 19:
            case 23:
            case 24:
                return ShowError.AD_NOT_LOADED;
            default:
                return ShowError.AD_NETWORK_ERROR;
        }
    }

    public static String getErrorMessage(VungleException e) {
        return "Vungle error with code (" + e.getExceptionCode() + ") and message (" + e.getLocalizedMessage() + ")";
    }
}
