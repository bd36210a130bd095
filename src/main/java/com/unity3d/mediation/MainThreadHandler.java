/*
 * Holds one Handler bound to the main looper, so work posted to it runs on the UI thread.
 */
package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
    public final Handler mainHandler;

    public MainThreadHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
