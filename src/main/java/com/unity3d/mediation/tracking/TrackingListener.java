package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * Callbacks for SDK lifecycle, ad unit, ad network and waterfall events. Each call is expected to
 * produce one tracking event; TrackingEventSender sends one HTTP request per call, plus any
 * retries. auctionId may be null in every method, in which case the event goes out without it. The
 * onAdNetwork* methods take the AdNetwork enum and leave name conversion to the implementation.
 */
public interface TrackingListener {
    /**
     * Sent when initialization is called.
     */
    void onInitializeCalled(String gameId, String auctionId);

    /**
     * Sent when the sdk is initialized successfully.
     */
    void onInitializeSucceeded(String gameId, String auctionId);

    /**
     * Sent when the sdk fails to initialize.
     */
    void onInitializeFailed(String gameId, String auctionId);

    /**
     * Sent when the ad unit asks for configuration
     */
    void onAdUnitConfigRequested(String gameId, String adUnitId, String type, String auctionId);

    /**
     * Sent when the ad unit receives configuration successfully
     */
    void onAdUnitConfigRequestSucceeded(String gameId, String adUnitId, String type, String auctionId);

    /**
     * Sent when the ad unit fails to retrieve configuration
     */
    void onAdUnitConfigRequestFailed(String gameId, String adUnitId, String type, String auctionId);

    /**
     * Sent when load is called on the ad unit
     */
    void onAdUnitLoadCalled(String gameId, String adUnitId, String type, String auctionId);

    /**
     * Sent when show is called on the ad unit
     */
    void onAdUnitShowCalled(String gameId, String adUnitId, String type, String auctionId);

    /**
     * Sent when an ad network is requested
     */
    void onAdNetworkRequested(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network failed to receive an ad
     */
    void onAdNetworkRequestFailed(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network has received an ad
     */
    void onAdNetworkAdReceived(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network has been shown
     */
    void onAdNetworkShown(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network has had an impression fired
     */
    void onAdNetworkImpression(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network has had the user rewarded
     */
    void onAdNetworkRewarded(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when the user clicks an ad
     */
    void onAdNetworkClicked(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when an ad network's ad has completed
     */
    void onAdNetworkCompleted(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId);

    /**
     * Sent when a waterfall is requested for the ad unit. Request, waterfall and variant ids are
     * read from requestInfoProvider, so it must already hold them when this is called.
     */
    void onWaterfallRequested(RequestInfoProvider requestInfoProvider, String gameId,
        String adUnitId, String version, String auctionId);

    /**
     * Sent when a waterfall request fails. It takes the same arguments as onWaterfallRequested, so
     * both events can be matched by request id.
     */
    void onWaterfallRequestFailed(RequestInfoProvider requestInfoProvider, String gameId,
        String adUnitId, String version, String auctionId);

}
