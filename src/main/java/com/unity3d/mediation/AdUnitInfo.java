package com.unity3d.mediation;

/**
 * What an ad unit hands to the ad loader to hear its result.
 */
public interface AdUnitInfo {
}
