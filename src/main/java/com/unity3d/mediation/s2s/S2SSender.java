package com.unity3d.mediation.s2s;

/**
 * What sends server-to-server events.
 */
public interface S2SSender {
}
