/*
 * Keeps header-bidding adapters keyed by network name and, for each ad-unit load, collects a token
 * from every adapter that is initialized. fetchTokens starts all fetches, then blocks on a latch
 * that each adapter's answer counts down once. Each token is reported as a timing metric and each
 * failure as a token error, and the call returns the entries gathered. A second register under the
 * same name replaces the first adapter, and the concurrent map lets registering overlap a fetch.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.instantiationservice.ConfigurationRequestEntry;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.tracking.MetricsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the header-bidding adapters and gathers their tokens for each ad load.
 */
public class TokenRegistryImpl implements HeaderBiddingManager {
    /**
     * Given to each adapter as its fetch timeout; fetchTokens has no timeout of its own and waits
     * until every selected adapter has called back.
     */
    private static final long TOKEN_TIMEOUT_MS = 2000L;

    public final MetricsReporter metricsReporter;
    private final Map<String, MediationAdapter> headerBidders = new ConcurrentHashMap<>();

    public TokenRegistryImpl(MetricsReporter metricsReporter) {
        this.metricsReporter = metricsReporter;
    }

    @Override
    public void register(String adNetworkName, MediationAdapter adapter) {
        headerBidders.put(adNetworkName, adapter);
    }

    @Override
    public ArrayList<ConfigurationRequestEntry> fetchTokens(String gameId, String adUnitId) {
        List<MediationAdapter> adapters = new ArrayList<>();
        for (MediationAdapter adapter : headerBidders.values()) {
            // Adapters in any other state get no fetch and no latch count.
            if (adapter.getState() == AdapterState.INITIALIZED) {
                adapters.add(adapter);
            }
        }
        // Synchronized because the listeners add entries from whatever thread the adapters call
        // back on.
        List<ConfigurationRequestEntry> entries = Collections.synchronizedList(new ArrayList<>());
        // Sized to the filtered list; with no initialized adapters the count is zero, await
        // returns at once and the result is empty.
        CountDownLatch latch = new CountDownLatch(adapters.size());
        for (MediationAdapter adapter : adapters) {
            Enums.AdNetworkName networkName = adapter.getNetworkName();
            AdNetwork adNetwork = AdUtils.toAdNetwork(networkName);
            long startTime = AdUtils.elapsedRealtime();
            adapter.fetchHeaderBiddingToken(new IHeaderBiddingTokenFetchListener() {
                @Override
                public void onHeaderBiddingTokenReceived(String token) {
                    // countDown sits in finally, so a throw while reporting or building the entry
                    // still releases the waiting thread.
                    try {
                        metricsReporter.reportAdNetworkTiming(gameId, adUnitId, adNetwork, AdUtils.elapsedSince(startTime));
                        entries.add(new ConfigurationRequestEntry(networkName, AdUtils.getSdkVersion(networkName),
                                AdUtils.getAdapterVersion(networkName), token, Collections.emptyMap()));
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String description) {
                    // A failed fetch adds no entry but still counts down once.
                    metricsReporter.reportHeaderBiddingTokenError(gameId, adUnitId, adNetwork, error, description, AdUtils.elapsedSince(startTime));
                    latch.countDown();
                }
            }, TOKEN_TIMEOUT_MS);
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on to return the entries gathered so far.
            Thread.currentThread().interrupt();
        }
        // A copy, so callbacks arriving after an interrupted wait cannot change the list the
        // caller holds.
        return new ArrayList<>(entries);
    }
}
