/*
 * Declares the fetch of an ad unit's configuration from its type, header-bidding entries and
 * installation id; failure comes as LoadException.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.util.ArrayList;

public interface AdUnitConfigLoader {
    Sdk.ConfigurationResponse fetchConfiguration(AdUnitRequest adUnitRequest, String adUnitType, ArrayList<ConfigurationRequestEntry> requestEntries, String installationId) throws LoadException;
}
