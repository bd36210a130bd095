package com.unity3d.mediation.utilities;

import android.content.Context;

/**
 * Fetches and keeps the device's advertising id.
 */
public interface AdvertisingIdSource {
    /**
     * Fetches the advertising id; blocks until the identifier service answers.
     */
    void fetch(Context context);

    /**
     * @return the fetched advertising id, or null when none was fetched
     */
    String getAdvertisingId();
}
