/*
 * Turns tracking callbacks into protobuf events and delivers them over HTTP to a collector. Each
 * TrackingListener callback picks a fixed action constant and hands off to one of four send
 * methods, one per event kind: initialization, ad unit, line item and waterfall. Each send method
 * fills a builder with a fresh random id, the current timestamp, the instance uuid and the SDK
 * version. It then gives RetryManager a lambda that the matching dispatch method completes by
 * serializing the builder and sending the bytes. A delivery failure, whether an exception or a
 * response that is not 2xx, goes to MetricsReporter.reportHttpFailure and is not thrown to the
 * caller.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.ad.AdUtils;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.retrymanager.RetryManager;
import com.unity3d.mediation.tracking.v2.proto.AdUnitAction;
import com.unity3d.mediation.tracking.v2.proto.InitializationAction;
import com.unity3d.mediation.tracking.v2.proto.LineItemAction;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.tracking.v2.proto.ProtoUsageType;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;
import com.unity3d.mediation.tracking.v2.proto.WaterfallAction;

import java.util.UUID;

import kotlin.Unit;

import okhttp3.Response;

public class TrackingEventSender implements TrackingListener {
    /**
     * Sends serialized event bytes to a URL with a callback; the four dispatch methods are its
     * only users.
     */
    public final HttpClient requestSender;
    /**
     * Root that each send method appends its /api/v1/... path to; the constructor ensures it is
     * not empty.
     */
    public final String baseUrl;
    /**
     * Supplies the uuid stamped as instanceId on every event.
     */
    public final SessionInfo instanceInfo;
    /**
     * Receives a reportHttpFailure call for each failed delivery reported by a callback.
     */
    public final MetricsReporter metricsReporter;
    /**
     * Supplies the SDK version set on every event.
     */
    public final DeviceInfoProvider deviceInfo;
    /**
     * Runs each dispatch lambda; every send in this class passes RetryMode.PER_ATTEMPT.
     */
    public final RetryManager retryManager;


    /**
     * Used when a response arrived but was not successful: forwards the response's status message
     * and code together with the ids and URL it is given.
     */
    public static void reportFailure(TrackingEventSender that, String gameId, String adUnitId,
        String loadId, String baseUrl, Response response) {
        that.metricsReporter.reportHttpFailure(gameId, adUnitId, loadId, baseUrl,
            response.message(), response.code());
    }

    /**
     * Used when no response arrived: the exception's toString() becomes the message, and code 0
     * takes the place of an HTTP status.
     */
    public static void reportFailure(TrackingEventSender that, String gameId, String adUnitId,
        String loadId, String baseUrl, Exception exception) {
        that.metricsReporter.reportHttpFailure(gameId, adUnitId, loadId, baseUrl,
            exception.toString(), 0);
    }

    /**
     * Sends one ad unit lifecycle event. adType becomes the ad unit format, and auctionId is
     * optional.
     */
    public final void sendAdUnitEvent(String gameId, String adUnitId, AdUnitAction eventType,
        String adType, String auctionId) {
        String url = baseUrl + "/api/v1/adunitevent";
        // The id and timestamp are set once here, before RetryManager runs. Every attempt
        // re-serializes this same builder, so each one carries the same event id and time.
        TrackingEvents.AdUnitEvent.Builder builder = TrackingEvents.AdUnitEvent.newBuilder().setGameId(gameId)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setAdUnitId(adUnitId)
            .setAction(eventType)
            .setId(UUID.randomUUID().toString())
            .setTimestamp(AdUtils.currentTimestamp())
            .setInstanceId(instanceInfo.uuid)
            .setSdkVersion(deviceInfo.getSdkVersion())
            .setAdUnitFormat(adType);

        // Generated protobuf setters throw NullPointerException on null, so auctionId is set only
        // when present and is otherwise left at the field default.
        if (auctionId != null) {
            builder.setAuctionId(auctionId);
        }

        // The second argument is a label made from the action name and URL, for example
        // AD_UNIT_ACTION_LOAD_CALLED followed by " - " and the full adunitevent URL.
        retryManager.execute(
            useCallback -> dispatchAdUnitEvent(builder, url, useCallback),
            eventType.name() + " - " + url,
            new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Exception exception) {
                    // The ad unit event has no request id, so the failure report passes a fixed
                    // UUID string as loadId.
                    Logger.fine("Failed to send Ad Unit Tracking Event with adUnitId: " + adUnitId
                        + ", eventType: " + eventType.name());
                    reportFailure(TrackingEventSender.this, gameId, adUnitId,
                        "00000000-0000-0000-0000-000000000000",
                        url, exception);
                }

                @Override
                public void onResponse(Response response) {
                    Logger.fine("Ad Unit Tracking Event with adUnitId: " + adUnitId + ", eventType: " + eventType.name());
                    // isSuccessful is OkHttp's 2xx check. A 503 reply, for example, is reported
                    // with code 503 through the Response overload, and onFailure is not called.
                    if (!response.isSuccessful()) {
                        reportFailure(TrackingEventSender.this, gameId, adUnitId,
                            "00000000-0000-0000-0000-000000000000",
                            url, response);
                    }
                    // Runs on both branches after code and message were read; an OkHttp response
                    // that is never closed keeps its connection and body open.
                    response.close();
                }
            }, RetryManager.RetryMode.PER_ATTEMPT
        );
    }

    /**
     * Sends one SDK initialization event. Because there is no ad unit, failure reports pass the
     * fixed UUID string as both adUnitId and loadId.
     */
    public final void sendInitializationEvent(String gameId, InitializationAction eventType, String auctionId) {
        String url = baseUrl + "/api/v1/initializationevent";
        TrackingEvents.InitializationEvent.Builder builder = TrackingEvents.InitializationEvent.newBuilder().setGameId(gameId)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setAction(eventType)
            .setId(UUID.randomUUID().toString())
            .setTimestamp(AdUtils.currentTimestamp())
            .setInstanceId(instanceInfo.uuid)
            .setSdkVersion(deviceInfo.getSdkVersion());

        if (auctionId != null) {
            builder.setAuctionId(auctionId);
        }

        // Same retry and reporting flow as sendAdUnitEvent; the label starts with the
        // InitializationAction name.
        retryManager.execute(
            useCallback -> dispatchInitializationEvent(builder, url, useCallback),
            eventType.name() + " - " + url,
            new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.fine("Failed to send App Tracking Event with appId: " + gameId + ", eventType: " + eventType.name());
                    reportFailure(TrackingEventSender.this, gameId, "00000000-0000-0000-0000-000000000000",
                        "00000000-0000-0000-0000-000000000000",
                        url, exception);
                }

                @Override
                public void onResponse(Response response) {
                    Logger.fine("App Tracking Event with appId: " + gameId + ", eventType: " + eventType.name());
                    if (!response.isSuccessful()) {
                        reportFailure(TrackingEventSender.this, gameId, "00000000-0000-0000-0000-000000000000",
                            "00000000-0000-0000-0000-000000000000",
                            url, response);
                    }
                    response.close();
                }
            }, RetryManager.RetryMode.PER_ATTEMPT
        );
    }

    /**
     * Sends one line item event for a single ad network. The ad unit format, request id, waterfall
     * id and AbVariantId are read from requestInfoProvider at call time.
     */
    public final void sendLineItemEvent(String eventId, String adNetwork, LineItemAction action,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId,
        String version, Enums.UsageType usageType, String auctionId) {
        String url = baseUrl + "/api/v1/lineitemevent";
        // Read once and used in the log lines. The failure reports call getRequestId() again when
        // the callback runs, so they carry whatever the provider returns at that moment.
        String requestId = requestInfoProvider.getRequestId();
        ProtoUsageType protoUsageType;
        // Maps the instantiation-service usage type to the tracking enum: TRADITIONAL becomes
        // USAGE_TYPE_TRADITIONAL, HEADER_BIDDER becomes USAGE_TYPE_HEADER_BIDDER, and any other
        // constant becomes USAGE_TYPE_UNKNOWN. A null usageType throws NullPointerException here,
        // before anything is sent.
        switch (usageType) {
            case TRADITIONAL:
                protoUsageType = ProtoUsageType.USAGE_TYPE_TRADITIONAL;
                break;
            case HEADER_BIDDER:
                protoUsageType = ProtoUsageType.USAGE_TYPE_HEADER_BIDDER;
                break;
            default:
                protoUsageType = ProtoUsageType.USAGE_TYPE_UNKNOWN;
                break;
        }
        TrackingEvents.LineItemEvent.Builder builder = TrackingEvents.LineItemEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setTimestamp(AdUtils.currentTimestamp())
            .setId(UUID.randomUUID().toString())
            .setInstanceId(instanceInfo.uuid)
            .setGameId(gameId)
            .setAdUnitId(adUnitId)
            .setEventId(eventId)
            .setAdNetwork(adNetwork)
            .setAction(action)
            .setAdUnitFormat(requestInfoProvider.getAdUnitFormat())
            .setRequestId(requestId)
            .setWaterfallId(requestInfoProvider.getWaterfallId())
            .setSdkVersion(deviceInfo.getSdkVersion())
            .setVersion(version)
            .setUsageType(protoUsageType)
            .setAbVariantId(requestInfoProvider.getAbVariantId());

        if (auctionId != null) {
            builder.setAuctionId(auctionId);
        }

        // Unlike ad unit and initialization events, failures here carry the provider's request id
        // as loadId, so they can be matched to the waterfall request.
        retryManager.execute(
            useCallback -> dispatchLineItemEvent(builder, url, useCallback),
            action.name() + " - " + url,
            new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.fine("Failed to send Line Item Tracking Event: " + requestId
                        + " adUnitId: " + adUnitId + " adNetworkId: " + adNetwork
                        + " eventType: " + action.name());
                    reportFailure(TrackingEventSender.this, gameId, adUnitId,
                        requestInfoProvider.getRequestId(), url, exception);
                }

                @Override
                public void onResponse(Response response) {
                    Logger.fine("Line Item Tracking Event: " + requestId + " adUnitId: " + adUnitId
                        + " adNetworkId: " + adNetwork + " eventType: " + action.name());
                    if (!response.isSuccessful()) {
                        reportFailure(TrackingEventSender.this, gameId, adUnitId,
                            requestInfoProvider.getRequestId(), url,
                            response);
                    }
                    response.close();
                }
            },
            RetryManager.RetryMode.PER_ATTEMPT
        );
    }

    /**
     * Sends a waterfall-level event. It reads the same provider fields as a line item event but
     * has no ad network, event id or usage type.
     */
    public final void sendWaterfallEvent(WaterfallAction eventType, RequestInfoProvider requestInfoProvider,
        String gameId, String adUnitId, String version, String auctionId) {
        String url = baseUrl + "/api/v1/waterfallevent";
        String requestId = requestInfoProvider.getRequestId();
        TrackingEvents.WaterfallEvent.Builder builder = TrackingEvents.WaterfallEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setTimestamp(AdUtils.currentTimestamp())
            .setId(UUID.randomUUID().toString())
            .setInstanceId(instanceInfo.uuid)
            .setGameId(gameId)
            .setAdUnitId(adUnitId)
            .setAction(eventType)
            .setAdUnitFormat(requestInfoProvider.getAdUnitFormat())
            .setRequestId(requestId)
            .setWaterfallId(requestInfoProvider.getWaterfallId())
            .setSdkVersion(deviceInfo.getSdkVersion())
            .setVersion(version)
            .setAbVariantId(requestInfoProvider.getAbVariantId());

        if (auctionId != null) {
            builder.setAuctionId(auctionId);
        }

        // Same retry and reporting flow as the line item path; the label starts with the
        // WaterfallAction name.
        retryManager.execute(
            useCallback -> dispatchWaterfallEvent(builder, url, useCallback),
            eventType.name() + " - " + url,
            new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Exception exception) {
                    Logger.fine("Failed to send Waterfall Tracking Event: " + requestId
                        + " adUnitId: " + adUnitId
                        + " eventType: " + eventType.name());
                    reportFailure(TrackingEventSender.this, gameId, adUnitId,
                        requestInfoProvider.getRequestId(), url, exception);
                }

                @Override
                public void onResponse(Response response) {
                    Logger.fine("Waterfall Tracking Event: " + requestId + " adUnitId: " + adUnitId + " eventType: " + eventType.name());
                    if (!response.isSuccessful()) {
                        reportFailure(TrackingEventSender.this, gameId, adUnitId,
                            requestInfoProvider.getRequestId(), url,
                            response);
                    }
                    response.close();
                }
            },
            RetryManager.RetryMode.PER_ATTEMPT
        );
    }

    /**
     * An empty baseUrl falls back to a built-in collector address, and a null one throws
     * NullPointerException from isEmpty(). The other collaborators are stored as given.
     */
    public TrackingEventSender(String baseUrl, SessionInfo instanceInfo, HttpClient requestSender,
        MetricsReporter metricsReporter, DeviceInfoProvider deviceInfo, RetryManager retryManager) {
        this.baseUrl = baseUrl.isEmpty() ? "https://collector.example" : baseUrl;
        this.instanceInfo = instanceInfo;
        this.requestSender = requestSender;
        this.metricsReporter = metricsReporter;
        this.deviceInfo = deviceInfo;
        this.retryManager = retryManager;
    }

    /**
     * The three initialization callbacks differ only in the InitializationAction they send, and
     * each passes auctionId through unchanged.
     */
    @Override
    public void onInitializeCalled(String gameId, String auctionId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED, auctionId);
    }

    @Override
    public void onInitializeSucceeded(String gameId, String auctionId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_SUCCESS, auctionId);
    }

    @Override
    public void onInitializeFailed(String gameId, String auctionId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_FAILED, auctionId);
    }

    /**
     * Each ad unit callback maps to one AdUnitAction; type is passed on as the ad unit format
     * string.
     */
    @Override
    public void onAdUnitConfigRequested(String gameId, String adUnitId, String type, String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUESTED, type, auctionId);
    }

    @Override
    public void onAdUnitConfigRequestSucceeded(String gameId, String adUnitId, String type, String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS, type, auctionId);
    }

    @Override
    public void onAdUnitConfigRequestFailed(String gameId, String adUnitId, String type, String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_FAILED, type, auctionId);
    }

    @Override
    public void onAdUnitLoadCalled(String gameId, String adUnitId, String type, String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_LOAD_CALLED, type, auctionId);
    }

    @Override
    public void onAdUnitShowCalled(String gameId, String adUnitId, String type, String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_SHOW_CALLED, type, auctionId);
    }

    /**
     * Each ad network callback converts the AdNetwork to its name with AdUtils.getAdNetworkName,
     * because the line item event stores the network as a string, and then picks one
     * LineItemAction.
     */
    @Override
    public void onAdNetworkRequested(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkRequestFailed(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkAdReceived(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkShown(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_AD_SHOWN,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkImpression(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_IMPRESSION,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkRewarded(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_REWARD_CALLBACK,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkClicked(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_CLICK,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    @Override
    public void onAdNetworkCompleted(String eventId, AdNetwork adNetwork,
        RequestInfoProvider requestInfoProvider, String gameId, String adUnitId, String version, Enums.UsageType usageType, String auctionId) {
        sendLineItemEvent(eventId, AdUtils.getAdNetworkName(adNetwork), LineItemAction.LINE_ITEM_ACTION_COMPLETE,
            requestInfoProvider, gameId, adUnitId, version, usageType, auctionId);
    }

    /**
     * The two waterfall callbacks send WATERFALL_ACTION_AD_REQUESTED or
     * WATERFALL_ACTION_AD_REQUEST_FAILED.
     */
    @Override
    public void onWaterfallRequested(RequestInfoProvider requestInfoProvider, String gameId,
        String adUnitId, String version, String auctionId) {
        sendWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUESTED,
            requestInfoProvider, gameId, adUnitId, version, auctionId);
    }

    @Override
    public void onWaterfallRequestFailed(RequestInfoProvider requestInfoProvider, String gameId,
        String adUnitId, String version, String auctionId) {
        sendWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED,
            requestInfoProvider, gameId, adUnitId, version, auctionId);
    }

    /**
     * build() makes a fresh message from the shared builder on each attempt, so a repeated attempt
     * sends identical bytes. Returning Unit.INSTANCE lets this call serve as the body of the
     * Kotlin-typed lambda given to retryManager.execute.
     */
    private Unit dispatchAdUnitEvent(TrackingEvents.AdUnitEvent.Builder builder, String url, HttpClient.HttpCallback callback) {
        requestSender.sendRequest(builder.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same as dispatchAdUnitEvent, for initialization events.
     */
    private Unit dispatchInitializationEvent(TrackingEvents.InitializationEvent.Builder builder, String url, HttpClient.HttpCallback callback) {
        requestSender.sendRequest(builder.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same as dispatchAdUnitEvent, for line item events.
     */
    private Unit dispatchLineItemEvent(TrackingEvents.LineItemEvent.Builder builder, String url, HttpClient.HttpCallback callback) {
        requestSender.sendRequest(builder.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same as dispatchAdUnitEvent, for waterfall events.
     */
    private Unit dispatchWaterfallEvent(TrackingEvents.WaterfallEvent.Builder builder, String url, HttpClient.HttpCallback callback) {
        requestSender.sendRequest(builder.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

}
