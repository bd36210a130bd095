// Stand-in for Vungle's SDK (not served by any registry): an SDK failure with its code.
package com.vungle.warren.error;

public class VungleException extends Exception {
    /** No loaded ad for the placement (the adapter reads it as no fill / ad not loaded). */
    public static final int NO_AD_AVAILABLE = 1;
    public static final int NOT_INITIALIZED = 2;
    public static final int INVALID_APP_ID = 3;

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super(messageFor(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    private static String messageFor(int code) {
        switch (code) {
            case NO_AD_AVAILABLE:
                return "No ad available for the placement";
            case NOT_INITIALIZED:
                return "Vungle is not initialized";
            case INVALID_APP_ID:
                return "Invalid app id";
            default:
                return "Vungle error " + code;
        }
    }
}
