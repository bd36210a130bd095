/*
 * Wraps an initialization adapter with an atomic lifecycle state and a timed header-bidding token
 * fetch. initialize moves the state from UNINITIALIZED to INITIALIZING, stores the parameters and
 * calls the adapter with the current consent statuses. Success moves the state on to INITIALIZED;
 * failure drops it back to UNINITIALIZED. fetchHeaderBiddingToken races a Timer against the
 * adapter's callbacks, and one shared AtomicBoolean lets only the first outcome reach the caller.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.AdapterInitializationError;
import com.unity3d.mediation.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdapterWrapper implements MediationAdapter {
    public final ContextHolder contextHolder;
    public final IMediationInitializationAdapter adapter;
    public final AdNetwork adNetwork;
    /**
     * Held in an AtomicReference so that adapter callbacks on other threads and getState readers
     * see each update.
     */
    public AtomicReference<AdapterState> state;
    /**
     * Starts as an empty map; initialize replaces the reference with the map it is given.
     */
    public Map<String, String> initParameters;

    public AdapterWrapper(ContextHolder contextHolder, IMediationInitializationAdapter adapter, AdNetwork adNetwork) {
        this.contextHolder = contextHolder;
        this.adapter = adapter;
        this.adNetwork = adNetwork;
        initParameters = new HashMap<>();
        state = new AtomicReference<>(AdapterState.UNINITIALIZED);
    }

    @Override
    public AdapterState getState() {
        return state.get();
    }

    @Override
    public Enums.AdNetworkName getNetworkName() {
        return adNetwork.asInitializationAdNetworkEnum();
    }

    @Override
    public Map<String, String> getInitParameters() {
        return initParameters;
    }

    /**
     * INITIALIZING is set before the adapter is called, so getState reports it for the whole time
     * initialization is running.
     */
    public void initialize(final IMediationInitializationListener listener, Map initParameters) {
        state.set(AdapterState.INITIALIZING);
        this.initParameters = initParameters;
        MediationAdapterConfiguration specificConfig = new MediationAdapterConfiguration(initParameters,
                DataPrivacy.getConsentStatuses(contextHolder.context));
        adapter.initialize(contextHolder.context, new IMediationInitializationListener() {
            @Override
            public void onFailed(AdapterInitializationError error, String description) {
                // A failure resets the state whatever it currently is.
                state.set(AdapterState.UNINITIALIZED);
                listener.onFailed(error, description);
            }

            @Override
            public void onInitialized() {
                // compareAndSet moves to INITIALIZED only from INITIALIZING. If a failure has
                // already reset the state, a late success leaves it UNINITIALIZED, though
                // onInitialized is still forwarded.
                state.compareAndSet(AdapterState.INITIALIZING, AdapterState.INITIALIZED);
                listener.onInitialized();
            }
        }, specificConfig);
    }

    @Override
    public void fetchHeaderBiddingToken(IHeaderBiddingTokenFetchListener listener, long timeoutMs) {
        // The first of timeout, failure or token to flip this flag wins, and the others are
        // dropped. Example: with timeoutMs 500 and a token at 700 ms, the caller gets
        // AD_NETWORK_TIMED_OUT and the token is ignored.
        AtomicBoolean completed = new AtomicBoolean(false);
        // A new Timer, and so a new timer thread, is made for each fetch. Each completion path
        // cancels it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(completed.compareAndSet(false, true)) {
                    listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.AD_NETWORK_TIMED_OUT, "Failed to retrieve token in " + timeoutMs + " ms.");
                }
                // Cancels even when the flag was already set, so the timer thread ends either way.
                timer.cancel();
            }
        }, timeoutMs);

        adapter.getHeaderBiddingToken(contextHolder.context, new IHeaderBiddingTokenFetchListener() {
            @Override
            public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String description) {
                if (completed.compareAndSet(false, true)) {
                    listener.onHeaderBiddingTokenFailed(error, description);
                    timer.cancel();
                }
            }

            @Override
            public void onHeaderBiddingTokenReceived(String token) {
                if(completed.compareAndSet(false, true)) {
                    listener.onHeaderBiddingTokenReceived(token);
                    timer.cancel();
                }
            }
        });
    }
}
