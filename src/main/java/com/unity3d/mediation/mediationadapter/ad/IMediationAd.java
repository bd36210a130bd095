package com.unity3d.mediation.mediationadapter.ad;

import android.content.Context;

/**
 * An ad of an ad network, loaded and shown through its adapter.
 *
 * @param <L> listener of the load
 * @param <S> listener of the show
 */
public interface IMediationAd<L extends IMediationAdLoadListener, S extends IMediationAdShowListener> {
    void load(L loadListener);

    void show(Context context, S showListener);

    /**
     * @return the ad network's id of the ad's source (zone, placement)
     */
    String getAdSourceInstance();
}
