package com.unity3d.mediation.waterfallservice;

import java.util.Map;

/**
 * Loads one line item's ad through its network's adapter into a slot.
 */
@FunctionalInterface
public interface AdNetworkLoader<T> {
    void load(LoadSlot<T> slot, Map<String, String> parameters);
}
