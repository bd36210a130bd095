package com.unity3d.mediation.errors;

/**
 * Why an ad network gave no header bidding token.
 */
public enum HeaderBiddingTokenError {
    AD_NETWORK_TIMED_OUT,
    AD_NETWORK_ERROR,
    NO_TOKEN
}
