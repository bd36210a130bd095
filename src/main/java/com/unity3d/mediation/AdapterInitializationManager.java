/*
 * Starts one mediation adapter described by a server AdapterClass entry. If no adapter is given,
 * it logs and reports ADAPTER_NOT_FOUND and stops. Otherwise it reports the init call and
 * registers header-bidder adapters with the HeaderBiddingManager. It then starts initialization
 * with an AdapterInitializationListener that gets the same game id, parameters, adapter and
 * tracker. The adapter must be an AdapterWrapper, since both the registration and the initialize
 * call cast to it.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.MetricsReporter;

import java.util.Map;

public class AdapterInitializationManager {
    public final MetricsReporter tracker;
    public final String gameId;
    public final HeaderBiddingManager headerBiddingManager;

    public AdapterInitializationManager(String gameId, MetricsReporter tracker, HeaderBiddingManager headerBiddingManager) {
        this.tracker = tracker;
        this.gameId = gameId;
        this.headerBiddingManager = headerBiddingManager;
    }

    public void initializeAdapter(Sdk.InitializationResponse.AdapterClass adapterClass, MediationAdapter adapter, Map<String, String> initParameters) {
        // The network is resolved before the null check, so the not-found report can still name
        // it.
        AdNetwork adapterNetwork = AdUtils.toAdNetwork(adapterClass.getAdnetworkName());

        if(adapter == null) {
            String message = "Initialization adapter for the following SDK does not exist: " + adapterClass.getAdnetworkName().name() + ".";
            Logger.info(message);

            tracker.reportAdapterInitError(gameId, "00000000-0000-0000-0000-000000000000", adapterNetwork, initParameters, 0L, message, AdapterInitializationError.ADAPTER_NOT_FOUND);
            return;
        }

        tracker.reportAdapterInitCalled(gameId, "00000000-0000-0000-0000-000000000000", adapterNetwork, initParameters, adapterClass.getUsageType());

        // Registration happens before initialize is called, so a header bidder stays registered
        // even if its initialization later fails.
        if(adapterClass.getUsageType() == Enums.UsageType.HEADER_BIDDER) {
            AdNetwork netEnum = ((AdapterWrapper)adapter).adNetwork;
            // The registry key is the name of the wrapper's own network enum constant, not
            // adapterClass's network name.
            String adNetwork = netEnum.asInitializationAdNetworkEnum().name();
            headerBiddingManager.register(adNetwork, adapter);
        }

        AdapterInitializationListener listener = new AdapterInitializationListener(gameId, initParameters, adapter, tracker);
        ((AdapterWrapper) adapter).initialize(listener, initParameters);
    }
}
