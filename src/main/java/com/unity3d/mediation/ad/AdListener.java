package com.unity3d.mediation.ad;

import com.unity3d.mediation.errors.LoadError;

/**
 * Hears the result of an ad unit's load, on the main thread.
 */
public interface AdListener {
    void onLoaded();

    void onLoadFailed(LoadError error, String message);
}
