package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

/**
 * An exception indicating there was an error loading an ad.
 */
public class LoadException extends MediationException {
    /**
     * The Load Error Code
     */
    public final LoadError loadError;

    /**
     * Carries the load error code along with the message.
     */
    public LoadException(String message, LoadError loadError) {
        super(message);
        this.loadError = loadError;
    }
}
