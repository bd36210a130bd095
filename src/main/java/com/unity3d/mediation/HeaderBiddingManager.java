package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;

import java.util.ArrayList;

public interface HeaderBiddingManager {
    void register(String adNetworkName, MediationAdapter adapter);

    /**
     * Fetches the tokens of the registered header bidders for an ad unit's configuration request.
     */
    ArrayList<ConfigurationRequestEntry> fetchTokens(String gameId, String adUnitId);
}
