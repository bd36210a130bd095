package com.unity3d.mediation.mediationadapter;

import android.content.Context;

/**
 * Initializes an ad network's SDK and fetches its header bidding tokens.
 */
public interface IMediationInitializationAdapter {
    void initialize(Context context, IMediationInitializationListener listener, MediationAdapterConfiguration configuration);

    void getHeaderBiddingToken(Context context, IHeaderBiddingTokenFetchListener listener);
}
