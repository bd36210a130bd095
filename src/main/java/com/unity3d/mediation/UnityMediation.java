package com.unity3d.mediation;

/**
 * The app's entry point to the SDK.
 */
public final class UnityMediation {
    private UnityMediation() {
    }

    /**
     * Initializes the SDK for a game; the listener hears the result on the main thread.
     */
    public static void initialize(String gameId, IInitializationListener listener) {
        ((ServicesImpl) MediationSdkImpl.instance.getServices()).initialize(gameId, listener);
    }
}
