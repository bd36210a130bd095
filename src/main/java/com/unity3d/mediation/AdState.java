package com.unity3d.mediation;

/**
 * The states an ad unit passes through from load to show.
 */
public enum AdState {
    UNLOADED,
    LOADING,
    LOADED,
    SHOWING
}
