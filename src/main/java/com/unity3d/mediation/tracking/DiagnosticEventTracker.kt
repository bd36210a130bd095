package com.unity3d.mediation.tracking

import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.deviceinfo.ConnectivityType
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider
import com.unity3d.mediation.errors.AdapterInitializationError
import com.unity3d.mediation.errors.AdapterLoadError
import com.unity3d.mediation.errors.HeaderBiddingTokenError
import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.SessionInfo
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager
import com.unity3d.mediation.tracking.v2.proto.AdFormat
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.NetworkType
import com.unity3d.mediation.tracking.v2.proto.Platform
import okhttp3.Response
import java.util.HashMap
import java.util.UUID

/**
 * Handles all `/diagnostic` calls.
 */
internal open class DiagnosticEventTracker(
    /**
     * Not kept; the session id of the events is set through [setSessionId].
     */
    sessionId: String,

    /**
     * client used to make tracking calls
     */
    private val httpClient: HttpClient,

    /**
     * Gives the session UUID added to every event.
     */
    private val sessionManager: SessionInfo,

    /**
     * Gives access to device information.
     */
    private val deviceInfoProvider: DeviceInfoProvider
) : MetricsReporter {
    /**
     * Starts null whatever the constructor got. Only setSessionId changes it, and while it is
     * null, events carry no session id.
     */
    private var sessionId: String? = null
    /**
     * Defaults to true. Once false, sendDiagnosticEvent drops every event before building it.
     */
    private var enabled: Boolean = true

    /**
     * Fills an event metadata map with ad adapter info (name, adapter version, NW SDK version)
     *
     * @param metadata the map where the info must be appended
     * @param network network from where the info will be collected
     */
    private fun putAdapterInfo(metadata: MutableMap<String, String?>, network: AdNetwork) {
        // With no summary for the network, the map is left unchanged and the event carries no
        // adapter keys.
        val adapterInfo = MediationAdaptersManager.getInfoForAdNetwork(network)
        adapterInfo?.let {
            // The name comes from the summary's own adNetwork, not from the argument.
            metadata["AD_NETWORK_NAME"] = AdUtils.getAdNetworkName(it.adNetwork)
            metadata["ADAPTER_VERSION"] = it.adapterSDKVersion
            metadata["AD_NETWORK_SDK_VERSION"] = it.adNetworkSDKVersion
        }
    }

    /**
     * Report an adunit action. The adunit type is defined by [adFormat].
     *
     * @param mediationId The current mediationId
     * @param adFormat The type of the adUnit: Interstitial or rewarded [AdFormat]
     * @param adUnitId The adUnitId, scoped to that mediationId.
     */
    override fun reportAdUnitAction(mediationId: String, adFormat: AdFormat, adUnitId: String) {
        val eventType: EventType

        // Only the interstitial and rewarded formats have an event type; any other format returns
        // without sending.
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD
            }

            else -> return
        }
        sendDiagnosticEvent(mediationId, eventType, adUnitId, null, null, null)
    }

    override fun reportInstantiationServiceParseError(mediationId: String, adUnitId: String?) {
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_INSTANTIATION_SERVICE_PROTO_FAILED_TO_PARSE, adUnitId, null, null, null)
    }

    override fun reportAdapterInitCalled(mediationId: String, adUnitId: String?,
                                        adNetwork: AdNetwork, parameters: Map<String, String>?, usageType: Enums.UsageType?) {
        // Adapter info and usage type go in first, so same-named keys in parameters overwrite
        // them.
        val bundle: MutableMap<String, String?> = HashMap()
        putAdapterInfo(bundle, adNetwork)
        usageType?.let {
            bundle["USAGE_TYPE"] = usageTypeName(it)
        }
        if (parameters != null) {
            bundle.putAll(parameters)
        }
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_ADAPTER_INIT_CALLED, adUnitId, null , bundle, null);
    }

    /**
     * Report an adunit event. The adunit type is defined by [adFormat].
     *
     * @param mediationId The current mediationId
     * @param adFormat The type of the adUnit: Interstitial or rewarded [AdFormat]
     * @param adUnitId The adUnitId, scoped to that mediationId.
     */
    override fun reportAdUnitEvent(mediationId: String, adFormat: AdFormat, adUnitId: String) {
        val eventType: EventType

        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_CREATED
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_CREATED
            }
            else -> return
        }
        sendDiagnosticEvent(mediationId, eventType, adUnitId, null, null, null)
    }

    /**
     * Report an adunit load error. The adunit type is defined by [adFormat].
     *
     * @param mediationId The current mediationId.
     * @param adFormat The type of the AdUnit: Interstitial or rewarded [AdFormat]
     * @param loadError The error causing the failure [LoadError]
     * @param timeInMillis Time spent on the error.
     */
    override fun reportLoadError(mediationId: String, adFormat: AdFormat, adUnitId: String,
                                 adRequestId: String, loadError: LoadError, timeInMillis: Long) {
        val bundle: MutableMap<String, String?> = HashMap()
        // Prefix plus loadError.toString(), so the value is "LOAD_ERROR_" followed by that text.
        bundle["ERROR_TYPE"] = "LOAD_ERROR_$loadError"

        val metrics: MutableMap<String, Int> = HashMap()
        // timeInMillis is treated as a start time, so this is the time since then. toInt() keeps
        // the low 32 bits, so durations past Int.MAX_VALUE ms (about 24.8 days) wrap.
        metrics["AD_UNIT_FAILED_TO_LOAD_TIME_MS"] = AdUtils.elapsedSince(timeInMillis).toInt()

        // The bundle and metrics above are built before this check, but for any other format
        // nothing is sent.
        val eventType: EventType
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD_FAILED
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD_FAILED
            }
            else -> return
        }
        sendDiagnosticEvent(mediationId, eventType, adUnitId, adRequestId, bundle, metrics)
    }

    /**
     * Report an AdUnit show error.
     * @param mediationId The current mediationId.
     * @param adFormat The type of the AdUnit: Interstitial or rewarded [AdFormat]
     * @param adNetwork the [AdNetwork] that fired the event
     * @param lineItemId the line item id from which the event originated
     * @param usageType The [Enums.UsageType] if the source of this request was traditional or header bidder.
     * @param showError The error causing the failure [ShowError]
     */
    override fun reportShowError(mediationId: String, adFormat: AdFormat, adUnitId: String,
                                 adRequestId: String, lineItemId: String, adNetwork: AdNetwork,
                                 usageType: Enums.UsageType, showError: ShowError) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["LINE_ITEM_ID"] = lineItemId
        bundle["ERROR_TYPE"] = "SHOW_ERROR_$showError"
        bundle["USAGE_TYPE"] = usageTypeName(usageType)
        putAdapterInfo(bundle, adNetwork)

        val eventType: EventType
        when (adFormat)
        {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED
            }
            else -> return
        }

        sendDiagnosticEvent(mediationId, eventType, adUnitId, adRequestId, bundle, null)
    }

    /**
     * Report on user reward event
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] that fired the event
     * @param rewardType What kind of reward it is
     * @param rewardAmount How much reward it is
     */
    override fun reportUserRewarded(mediationId: String, adUnitId: String?, adRequestId: String?,
                                      adNetwork: AdNetwork, rewardType: String, rewardAmount: String) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["REWARD_TYPE"] = rewardType
        bundle["REWARD_AMOUNT"] = rewardAmount
        putAdapterInfo(bundle, adNetwork)
        // adUnitId and adRequestId may be null; a null request id is replaced by the placeholder
        // when sending.
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_REWARDED_ADUNIT_USER_REWARDED, adUnitId, adRequestId, bundle, null)
    }

    /**
     * Reports an adapter load error
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] that fired the event
     * @param error [AdapterLoadError] causing the failure
     * @param nativeErrorMessage Message reported by the ad network
     * @param elapsedTimeInMillis Time spent on generating the error
     */
    override fun reportAdapterLoadError(
        mediationId: String,
        adUnitId: String?,
        lineItemId: String?,
        adRequestId: String?,
        adNetwork: AdNetwork,
        error: AdapterLoadError,
        nativeErrorMessage: String?,
        elapsedTimeInMillis: Long
    ) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["ERROR_TYPE"] = "ADAPTER_LOAD_ERROR_$error"
        // A null or empty message or line item id is dropped in sendDiagnosticEvent, so that key
        // is then absent.
        bundle["ERROR_MESSAGE"] = nativeErrorMessage
        bundle["LINE_ITEM_ID"] = lineItemId
        putAdapterInfo(bundle, adNetwork)

        val metrics: MutableMap<String, Int> = HashMap()
        // elapsedTimeInMillis goes through elapsedSince, so it is a start time, not a duration.
        // reportHeaderBiddingTokenError sends its value as is instead.
        metrics["ADAPTER_FAILED_TO_LOAD_TIME_MS"] = AdUtils.elapsedSince(elapsedTimeInMillis).toInt()
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED, adUnitId, adRequestId, bundle, metrics)
    }

    /**
     * Sets whether diagnostics events are enabled
     *
     * @param enabled true if the events should be enabled, otherwise false
     */
    override fun setTrackingEnabled(enabled: Boolean) {
        // Applies only to later reports; requests already handed to httpClient still go out.
        this.enabled = enabled;
    }

    /**
     * Builds and sends a [DiagnosticsEvent] with device info and the given data
     *
     * @param mediationId The current mediationId
     * @param eventType type of the event to log [EventType]
     * @param adUnitId ID of the adunit
     * @param adRequestId UUID v4 used grouping together similar events
     * @param strMetadata Holds info like ad network name and ID; empty values are removed.
     * @param numMetrics Holds metrics like load time vs fill time.
     */
    private fun sendDiagnosticEvent(mediationId: String, eventType: EventType,
                                    adUnitId: String?, adRequestId: String?,
                                    strMetadata: MutableMap<String, String?>?,
                                    numMetrics: Map<String, Int>?)
    {
        // Checked first so that disabled tracking does no device lookups and builds nothing.
        if (!enabled) return
        // A missing adRequestId is replaced by a fixed placeholder, so the field is always set.
        val requestId: String = adRequestId ?: "00000000-0000-0000-0000-000000000000";
        val builder = DiagnosticsEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setSdkVersion(deviceInfoProvider.sdkVersion)

        val deviceInfo = deviceInfoProvider.networkInfo
        val systemDeviceInfo = DiagnosticsEvent.DeviceInfo.newBuilder()
            .setMake(deviceInfo.make)
            .setModel(deviceInfo.model)
            .setApiLevel(deviceInfo.sdkVersion.toString())
            .setOsVersion(
                deviceInfo.osVersion
            )
            .setNetworkType(
                when (deviceInfo.deviceConnectivityType) {
                    // Only cellular and wifi are told apart; every other connectivity type is sent
                    // as unknown.
                    ConnectivityType.CELLULAR -> NetworkType.NETWORK_TYPE_CELLULAR
                    ConnectivityType.WIFI -> NetworkType.NETWORK_TYPE_WIFI
                    else -> NetworkType.NETWORK_TYPE_UNKNOWN
                }
            ).build()

        // A fresh random event id is made per send, so two events stay distinct even when all
        // other fields match.
        val diagnosticEvent = builder
            .setDeviceInfo(systemDeviceInfo)
            .setIsEmulator(deviceInfoProvider.emulator)
            .setMediationId(mediationId)
            .setEventType(eventType)
            .setTimestamp(AdUtils.currentTimestamp())
            .setAdRequestId(requestId)
            .setEventId(UUID.randomUUID().toString())
            .setSessionUuid(sessionManager.uuid)

        // Protobuf builders throw on null setters, so the optional ids are set only when present.
        if (adUnitId != null) {
            diagnosticEvent.setAdUnitId(adUnitId)
        }
        sessionId?.let {
            diagnosticEvent.setSessionId(it)
        }
        // Null and empty values are removed from the caller's map itself, not from a copy; every
        // caller here passes a fresh map. If nothing remains, no metadata is added.
        if (strMetadata != null) {
            val iterator = strMetadata.entries.iterator()
            while (iterator.hasNext()) {
                val entry: MutableMap.MutableEntry<String, String?> = iterator.next()
                if (entry.value == null || entry.value.isNullOrEmpty()) {
                    iterator.remove()
                }
            }
            if (strMetadata.size > 0) {
                diagnosticEvent.putAllStrMetadata(strMetadata)
            }
        }
        // Empty metrics are left out; metric values themselves are never filtered.
        if (numMetrics != null && numMetrics.size > 0) {
            diagnosticEvent.putAllNumMetrics(numMetrics)
        }
        // Only building and sending are guarded. An exception here is logged rather than thrown to
        // the reporting caller, and that event is lost.
        try {
            val event: DiagnosticsEvent = diagnosticEvent.build()
            httpClient.sendRequest(event.toByteArray(), "https://tracking.example/api/v2/diagnostic",
                object : HttpClient.HttpCallback {
                    override fun onResponse(response: Response) {
                        Logger.fine("Diagnostic Event: $eventType")
                        // An OkHttp response holds its connection until closed, so it is closed
                        // even though the body is unused.
                        response.close()
                    }

                    override fun onFailure(e: Exception) {
                        Logger.fine("Failed to send Diagnostic Event: $eventType" );
                    }
                })
        } catch (e: Exception) {
            Logger.severe("Send Diagnostic Event Exception: ", e);
        }
    }

    /**
     * Reports that the SDK failed to initialize
     *
     * @param mediationId The current mediationId.
     * @param adUnitId Adunit ID
     * @param nativeErrorMessage Message describing the failure
     */
    override fun reportSdkInitializationFailed(mediationId: String, adUnitId: String?, nativeErrorMessage: String?) {
        val bundle: MutableMap<String, String?> = HashMap()
        // The key is set only for a non-null message; an empty one is still dropped when sending.
        nativeErrorMessage?.let {
            bundle["ERROR_MESSAGE"] =  it
        }
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_FAILED_TO_INITIALIZE_SDK, adUnitId, null, bundle, null);
    }

    /**
     * Report an error causing header bidding to fail.
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] that fired the event
     * @param error [HeaderBiddingTokenError] causing the failure
     * @param nativeErrorMessage Message reported by the ad network
     * @param elapsedTimeInMillis Time spent on generating the error
     */
    override fun reportHeaderBiddingTokenError(mediationId: String, adUnitId: String?,
                                               adNetwork: AdNetwork, error: HeaderBiddingTokenError,
                                               nativeErrorMessage: String?, elapsedTimeInMillis: Long) {
        val bundle: MutableMap<String, String?> = HashMap()
        putAdapterInfo(bundle, adNetwork)
        // Adapter info goes in first, but it uses other keys, so nothing here overwrites it.
        bundle["ERROR_TYPE"] = "HEADER_BIDDING_TOKEN_ERROR_$error"
        bundle["ERROR_MESSAGE"] = nativeErrorMessage

        val metrics: MutableMap<String, Int> = HashMap()
        // Sent as is: here the value is a duration, not a start time. toInt() wraps values beyond
        // the Int range.
        metrics["TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS"] = elapsedTimeInMillis.toInt()
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_GET_HB_TOKEN_FAILED, adUnitId, null, bundle, metrics)
    }

    /**
     * Report on initialize call
     *
     * @param mediationId The current mediationId
     */
    override fun reportInitializeEvent(mediationId: String, adUnitId: String?) {
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_MEDIATION_INIT_CALLED, adUnitId, null, null, null);
    }

    /**
     * Returns the metadata value for the given usage type.
     */
    private fun usageTypeName(type: Enums.UsageType): String {
        // Any value not listed, such as UNRECOGNIZED, also maps to the unknown name.
        return when (type) {
            Enums.UsageType.UNKNOWN_USAGE_TYPE -> "USAGE_TYPE_UNKNOWN"
            Enums.UsageType.TRADITIONAL -> "USAGE_TYPE_TRADITIONAL"
            Enums.UsageType.HEADER_BIDDER -> "USAGE_TYPE_HEADER_BIDDER"
            else -> "USAGE_TYPE_UNKNOWN"
        }
    }

    /**
     * Sets the session id added to the following events.
     * @param sessionId The current sessionId.
     */
    override fun setSessionId(sessionId: String?) {
        // Null clears it, so later events omit the session id. Events already built keep theirs.
        this.sessionId = sessionId
    }

    /**
     * Report when an AdUnit was shown.
     *
     * @param mediationId The current mediationId
     * @param adFormat The type of the AdUnit: Interstitial or rewarded [AdFormat]
     * @param adNetwork the [AdNetwork] that fired the event
     * @param usageType The [Enums.UsageType] if the source of this request was traditional or header bidder.
     * @param loadTime Time used to compute how long passed from load to show.
     */
    override fun reportAdUnitShown(mediationId: String, adFormat: AdFormat, adUnitId: String?,
                                    adRequestId: String?, adNetwork: AdNetwork,
                                    usageType: Enums.UsageType, loadTime: Long) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["USAGE_TYPE"] = usageTypeName(usageType)
        putAdapterInfo(bundle, adNetwork);

        val metrics: MutableMap<String, Int> = HashMap()
        // loadTime is a timestamp; the metric is the time from it until this show report.
        metrics["AD_UNIT_LOADED_TO_SHOW_TIME_MS"] = AdUtils.elapsedSince(loadTime).toInt()

        val eventType: EventType
        when (adFormat)
        {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW
            }
            else -> return
        }
        sendDiagnosticEvent(mediationId, eventType, adUnitId, adRequestId, bundle, metrics)
    }

    /**
     * Report when an AdUnit was loaded.
     *
     * @param mediationId The current mediationId.
     * @param adFormat The type of the AdUnit: Interstitial or rewarded [AdFormat].
     * @param adNetwork the [AdNetwork] that fired the event.
     * @param lineItemId the line item id from which the event originated.
     * @param usageType The [Enums.UsageType] if the source of this request was traditional or header bidder.
     * @param fillTime How long the AdUnit loading took.
     */
    override fun reportAdUnitLoaded(mediationId: String, adFormat: AdFormat, adUnitId: String?,
                                    adRequestId: String?, adNetwork: AdNetwork, lineItemId: String?,
                                    usageType: Enums.UsageType, fillTime: Long) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["USAGE_TYPE"] = usageTypeName(usageType)
        bundle["LINE_ITEM_ID"] = lineItemId
        putAdapterInfo(bundle, adNetwork);

        val metrics: MutableMap<String, Int> = HashMap()
        // fillTime goes through elapsedSince, so it is a start time and the metric is the time
        // from it until this report.
        metrics["AD_UNIT_LOADED_TIME_MS"] = AdUtils.elapsedSince(fillTime).toInt()

        val eventType: EventType
        when (adFormat)
        {
            AdFormat.INTERSTITIAL -> {
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOADED
            }

            AdFormat.REWARDED -> {
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOADED
            }
            else -> return;
        }
        sendDiagnosticEvent(mediationId, eventType, adUnitId, adRequestId, bundle, metrics)
    }

    /**
     * Reports how long it took an ad network to complete an operation
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] the operation took place on
     * @param timeInMillis Time the operation took to complete
     */
    override fun reportAdNetworkTiming(mediationId: String, adUnitId: String?,
                                       adNetwork: AdNetwork, timeInMillis: Long) {
        val bundle: MutableMap<String, String?> = HashMap()
        putAdapterInfo(bundle, adNetwork);

        val metrics: MutableMap<String, Int> = HashMap()
        // Uses the same metric key as reportHeaderBiddingTokenError but always sends the
        // token-success event type. timeInMillis is a duration sent as is.
        metrics["TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS"] = timeInMillis.toInt()
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_GET_HB_TOKEN_SUCCESS, adUnitId, null, bundle, metrics);
    }

    /**
     * Reports how long it took an adnetwork to complete an operation
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] the operation took place on
     * @param waitTimeMillis Time the operation took to complete
     */
    override fun reportAdapterInitSuccess(mediationId: String, adUnitId: String?,
                                         adNetwork: AdNetwork,
                                         parameters: Map<String, String>?, waitTimeMillis: Long) {
        val bundle: MutableMap<String, String? > = HashMap()
        putAdapterInfo(bundle, adNetwork);
        // Parameters go in after adapter info, so same-named keys in parameters win.
        parameters?.let {
            bundle.putAll(it)
        }
        val metrics: MutableMap<String, Int> = HashMap()
        metrics["SDK_INIT_TIME_MS"] = waitTimeMillis.toInt();
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_ADAPTER_INIT_SUCCESS, adUnitId, null, bundle, metrics)
    }

    /**
     * Reports that an ad adapter failed to initialize
     *
     * @param mediationId The current mediationId.
     * @param adNetwork the [AdNetwork] the operation took place on
     * @param waitTimeMillis Time the operation took to complete
     * @param reason message describing the failure
     * @param adapterInitializationError the error causing the failure
     */
    override fun reportAdapterInitError(mediationId: String, adUnitId: String?,
                                        adNetwork: AdNetwork, parameters: Map<String, String>?,
                                        waitTimeMillis: Long, reason: String?,
                                        adapterInitializationError: AdapterInitializationError) {
        val bundle: MutableMap<String, String? > = HashMap()
        // Later writes win. Parameters overwrite the error and adapter keys, and a non-null reason
        // overwrites any ERROR_MESSAGE taken from parameters.
        bundle["ADAPTER_INITIALIZATION_ERROR"] = adapterInitializationError.toString()

        putAdapterInfo(bundle, adNetwork)

        parameters?.let {
            bundle.putAll(it)
        }

        reason?.let {
            bundle["ERROR_MESSAGE"] =  it
        }

        val metrics: MutableMap<String, Int> = HashMap()
        metrics["SDK_INIT_TIME_MS"] = waitTimeMillis.toInt();
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_ADAPTER_INIT_FAILED, adUnitId, null, bundle, metrics)
    }

    /**
     * Reports when the request could not complete with a valid response http.
     *
     * @param mediationId The current mediationId.
     * @param url the service that generated the issue.
     * @param responseCode the response code received.
     */
    override fun reportRequestFailure(mediationId: String, adUnitId: String?,
                                      url: String?, responseCode: Int) {

        val metrics: MutableMap<String, Int> = HashMap()
        // The status code goes in metrics. The URL goes in metadata and is dropped when null or
        // empty.
        metrics["STATUS_CODE"] = responseCode
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["URL"] = url
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_INSTANTIATION_SERVICE_HTTP_ERROR, adUnitId, null, bundle, metrics)
    }

    /**
     * Reports the total depth of a waterfall.
     *
     * @param mediationId The current mediationId.
     * @param adUnitId Adunit ID
     * @param loadId load ID
     * @param waterfallId waterfallID
     * @param depth total length of the waterfall.
     */
    override fun reportWaterfallTotalDepth(mediationId: String, adUnitId: String?, loadId: String?,
                                  waterfallId: String?, depth: Int) {

        val bundle: MutableMap<String, String?> = HashMap()
        bundle["WATERFALL_ID"] = waterfallId

        val metrics: MutableMap<String, Int> = HashMap()
        metrics["WATERFALL_TOTAL_LENGTH"] = depth
        // loadId is sent in the ad request id field; when it is null, the placeholder is used.
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_WATERFALL_TOTAL_DEPTH, adUnitId, loadId, bundle, metrics)
    }

    /**
     * Reports the total and the loaded depth of a waterfall.
     *
     * @param mediationId The current mediationId.
     * @param adUnitId Adunit ID
     * @param loadId load ID
     * @param waterfallId waterfallID
     * @param totalDepth total length of the waterfall.
     * @param loadedDepth depth of the waterfall that was reached.
     */
    override fun reportWaterfallLoadedDepth(mediationId: String, adUnitId: String?, loadId: String?,
                                       waterfallId: String?, totalDepth: Int, loadedDepth: Int) {

        val bundle: MutableMap<String, String?> = HashMap()
        bundle["WATERFALL_ID"] = waterfallId

        val metrics: MutableMap<String, Int> = HashMap()
        metrics["WATERFALL_TOTAL_LENGTH"] = totalDepth
        metrics["WATERFALL_LOADED_DEPTH"] = loadedDepth
        // Both depths are sent exactly as given, and loadId again travels as the ad request id.
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_WATERFALL_LOADED_DEPTH, adUnitId, loadId, bundle, metrics)
    }

    /**
     * Reports when an HTTP Request failed.
     *
     * @param mediationId The current mediationId.
     * @param adUnitId Adunit ID
     * @param loadId load ID
     * @param url the URL of where the request was invoked.
     * @param errorMessage the Error message describing the issue.
     * @param statusCode the http response code received.
     */
    override fun reportHttpFailure(mediationId: String, adUnitId: String?, loadId: String?,
                                   url: String?, errorMessage: String?, statusCode: Int) {
        val bundle: MutableMap<String, String?> = HashMap()
        bundle["URL"] = url
        bundle["ERROR_MESSAGE"] = errorMessage

        val metrics: MutableMap<String, Int> = HashMap()
        metrics["STATUS_CODE"] = statusCode
        // Same layout as reportRequestFailure, plus the error message and loadId; only the event
        // type tells the two apart.
        sendDiagnosticEvent(mediationId, EventType.EVENT_TYPE_TRACKING_SERVICE_HTTP_ERROR, adUnitId, loadId, bundle, metrics)
    }
}
