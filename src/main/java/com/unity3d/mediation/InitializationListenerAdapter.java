/*
 * Ties SDK initialization to an ad load. When initialization completes, it starts loader.load with
 * the stored ad listener. When it fails, it reports SDK_NOT_INITIALIZED to that listener with the
 * failure message and drops the error code.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdListener;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;

public class InitializationListenerAdapter implements IInitializationListener {
    public final AdUnitRequest loader;
    public final AdListener adListener;

    public InitializationListenerAdapter(AdUnitRequest loader, AdListener adListener) {
        this.loader = loader;
        this.adListener = adListener;
    }

    @Override
    public void onInitializationComplete() {
        loader.load(adListener);
    }

    @Override
    public void onInitializationFailed(SdkInitializationError errorCode, String errorMessage) {
        adListener.onLoadFailed(LoadError.SDK_NOT_INITIALIZED, errorMessage);
    }
}
