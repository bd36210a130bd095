/*
 * Walks a waterfall one line item at a time on the calling thread. Each item's loader runs on the
 * executor, and the walk waits on that item's LoadSlot latch for up to timeoutMs. The first item
 * that loads goes to onLineItemLoaded and ends the walk. Each item that fails or times out goes to
 * onLineItemFailed and a load-error metric before the next item is tried.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.tracking.MetricsReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Walks a waterfall: each line item in order until one loads.
 */
public class WaterfallLoaderImpl implements WaterfallLoader {
    public final ExecutorService executor;
    public final MetricsReporter metricsReporter;

    public WaterfallLoaderImpl(ExecutorService executor, MetricsReporter metricsReporter) {
        this.executor = executor;
        this.metricsReporter = metricsReporter;
    }

    /**
     * Blocks until a line item loads or every line item has failed.
     */
    public <A> void loadWaterfall(WaterfallListener<A> listener, AdLoaderFactory<? extends A> loaderFactory, Waterfall waterfall,
                                  String instanceId, String gameId, String adUnitId, long timeoutMs) {
        int totalDepth = waterfall.lineItems.size();
        // Reported before any load. An empty waterfall reports 0, and its listener then hears
        // nothing.
        metricsReporter.reportWaterfallTotalDepth(gameId, adUnitId, instanceId, waterfall.waterfallId, totalDepth);

        int depth = 0;
        for (WaterfallLineItem lineItem : waterfall.lineItems) {
            // Depth starts at 1: if the third item loads, depth 3 of totalDepth is reported.
            depth++;
            long startTime = AdUtils.elapsedRealtime();
            LoadSlot<A> slot = new LoadSlot<>();
            try {
                @SuppressWarnings("unchecked")
                AdNetworkLoader<A> loader = (AdNetworkLoader<A>) loaderFactory.createLoader(lineItem.adNetwork);
                // The load runs on the executor so that this thread can bound the wait with the
                // latch timeout.
                executor.execute(() -> loader.load(slot, lineItem.initParameters));
                // On timeout the error is written straight into the slot, without counting down
                // the latch.
                if (!slot.latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                    slot.error = AdapterLoadError.TIMED_OUT;
                    slot.errorMessage = "Line item " + lineItem.lineItemId + " did not load in " + timeoutMs + " ms.";
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the factory is recorded as ADAPTER_NOT_FOUND,
                // and the walk moves on to the next item.
                slot.fail(AdapterLoadError.ADAPTER_NOT_FOUND, "No adapter for " + lineItem.adNetwork + ": " + e.getMessage());
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the walk without calling the listener for
                // this item.
                Thread.currentThread().interrupt();
                return;
            }

            if (slot.loaded) {
                metricsReporter.reportWaterfallLoadedDepth(gameId, adUnitId, instanceId, waterfall.waterfallId, totalDepth, depth);
                listener.onLineItemLoaded(slot.ad, lineItem.lineItemId, lineItem.adNetwork, lineItem, lineItem.usageType);
                return;
            }

            Logger.fine("Line item " + lineItem.lineItemId + " failed: " + slot.error + " " + slot.errorMessage);
            listener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
            // startTime marks when this item's attempt began, for the reporter.
            metricsReporter.reportAdapterLoadError(gameId, adUnitId, lineItem.lineItemId, instanceId, lineItem.adNetwork,
                    slot.error, slot.errorMessage, startTime);
        }
    }
}
