/*
 * Exposes an ad network adapter's state, network name and init parameters, and fetches its
 * header-bidding token through a listener with a timeout in milliseconds.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;

import java.util.Map;

public interface MediationAdapter {
    AdapterState getState();

    Enums.AdNetworkName getNetworkName();

    Map<String, String> getInitParameters();

    void fetchHeaderBiddingToken(IHeaderBiddingTokenFetchListener listener, long timeoutMs);
}
