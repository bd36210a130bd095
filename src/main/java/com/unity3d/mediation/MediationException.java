package com.unity3d.mediation;

import java.io.IOException;

/**
 * An exception indicating there was a general mediation error.
 */
public class MediationException extends Exception {
    public MediationException(String message) {
        super(message);
    }

    /**
     * The only constructor that takes a cause accepts an IOException.
     */
    public MediationException(String message, IOException cause) {
        super(message, cause);
    }
}
