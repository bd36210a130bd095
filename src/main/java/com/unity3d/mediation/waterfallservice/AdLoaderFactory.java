/*
 * Returns an ad network's AdNetworkLoader; createLoader declares IllegalArgumentException.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface AdLoaderFactory<T> {
    AdNetworkLoader<T> createLoader(AdNetwork adNetwork) throws IllegalArgumentException;
}
