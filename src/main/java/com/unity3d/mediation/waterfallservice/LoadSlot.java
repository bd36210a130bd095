package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.errors.AdapterLoadError;

import java.util.concurrent.CountDownLatch;

/**
 * Where an adapter's load lands: the loaded ad, or the error the waterfall loader reports.
 */
public class LoadSlot<T> {
    public volatile boolean loaded;
    public volatile T ad;
    public volatile AdapterLoadError error;
    public volatile String errorMessage;
    public final CountDownLatch latch = new CountDownLatch(1);

    public void fail(AdapterLoadError error, String message) {
        this.error = error;
        this.errorMessage = message;
        latch.countDown();
    }
}
