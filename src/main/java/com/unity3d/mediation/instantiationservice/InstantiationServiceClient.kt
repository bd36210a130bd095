/*
 * Builds protobuf configuration and initialization requests from app identifiers, a consent map,
 * the device profile and the advertising ID, posts them through the injected HTTP client, and
 * parses the protobuf replies. getConfiguration shares a retry cache keyed by base URL, app ID and
 * ad unit ID. A 404 failure records a retry there, and later calls for the same key sleep for an
 * exponential backoff before sending. A call that gets through its status checks without an
 * exception clears the record. Both methods report failures to the metrics reporter and rethrow
 * every handled error as an IOException that carries the request URL.
 */
package com.unity3d.mediation.instantiationservice

import com.google.protobuf.InvalidProtocolBufferException
import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.RetryCache
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider
import com.unity3d.mediation.deviceinfo.ConnectivityType
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest.DeviceInformation
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest.PlatformInformation
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest.PlatformInformation.AndroidInformation
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest.PrivacyInformation
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk.ConfigurationRequest.PrivacyInformation.LawConsent
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.HttpClient
import com.unity3d.mediation.tracking.MetricsReporter
import com.unity3d.mediation.tracking.OkHttpTrackingClient
import com.unity3d.mediation.utilities.AdvertisingIdSource
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Sends configuration and initialization requests and throttles repeated configuration loads
 * through the shared retry cache.
 */
internal class InstantiationServiceClient(
    private val baseUrl: String,
    private val httpClient: HttpClient,
    private val sessionInfo: SessionInfo,
    private val errorTracker: MetricsReporter,
    private val advertisingIdSource: AdvertisingIdSource,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val retryCache: RetryCache
) : InstantiationService {

    companion object {
        /**
         * Both values are passed unchanged to sendRequest for both endpoints, so that client
         * method decides what they mean.
         */
        private const val CONFIG_REQUEST_RETRY_COUNT = 3
        private const val CONFIG_REQUEST_TIMEOUT = 10000L
    }

    /**
     * Maps one consent value to its wire enum, and both request builders call it once for each of
     * the four laws. DENIED becomes PERMISSION_STATUS_REFUSED, and null becomes
     * PERMISSION_STATUS_UNKNOWN, as when the law is missing from the map.
     */
    fun toPermissionStatus(status: ConsentStatus?) =
        when (status) {
            ConsentStatus.UNKNOWN -> Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN
            ConsentStatus.GIVEN -> Enums.PermissionStatus.PERMISSION_STATUS_GIVEN
            ConsentStatus.DENIED -> Enums.PermissionStatus.PERMISSION_STATUS_REFUSED
            else -> Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN
        }

    @Throws(IOException::class)
    override fun getConfiguration(
        appID: String,
        adUnitId: String,
        bundleId: String?,
        adapterConfigurations: ArrayList<ConfigurationRequestEntry>?,
        consents: Map<DataPrivacyLaw, ConsentStatus>,
        scrubPii: Boolean,
        installationId: String?
    ): Sdk.ConfigurationResponse {
        val url = baseUrl + "/waterfall"
        // This is a var because each catch branch appends the caught exception's text before
        // rethrowing.
        var errorMessage = "Request to $url failed due to "
        // Declared outside the try so the catch blocks can read its status code and the finally
        // block can close it.
        var response: Response? = null

        // The platform block carries only the cleartext-traffic flag taken from the device info
        // provider.
        val platformInformation = PlatformInformation.newBuilder()
            .setAndroidInformation(
                AndroidInformation.newBuilder()
                    .setUsesClearTextTraffic(deviceInfoProvider.cleartextTrafficPermitted).build()
            )
            .build()

        val requestBuilder = ConfigurationRequest.newBuilder()
            .setAppId(appID)
            .setPlatform(Enums.Platform.ANDROID)
            .setSessionId(sessionInfo.uuid)
            .setSdkVersion(deviceInfoProvider.sdkVersion)

        // A law absent from the consents map yields null here, which is sent as unknown rather
        // than omitted.
        val ccpa = consents[DataPrivacyLaw.CCPA]
        val gdpr = consents[DataPrivacyLaw.GDPR]
        val piplAdPers = consents[DataPrivacyLaw.PIPLAdPersonalization]
        val piplDataTrans = consents[DataPrivacyLaw.PIPLDataTransport]
        val lawConsent = LawConsent.newBuilder()
            .setCcpa(toPermissionStatus(ccpa))
            .setGdpr(toPermissionStatus(gdpr))
            .setPiplPersonalization(toPermissionStatus(piplAdPers))
            .setPiplSharingOutsideChina(toPermissionStatus(piplDataTrans))
            .build()
        val privacyInformation = PrivacyInformation.newBuilder()
            .setLawConsent(lawConsent)

        // The advertising ID is included only when it exists and scrubPii is false. Otherwise the
        // ifa field stays unset.
        val ifa = advertisingIdSource.advertisingId
        if (ifa != null && !scrubPii) {
            privacyInformation.setIfa(ifa)
        }

        requestBuilder.setPrivacyInformation(privacyInformation.build())
            .setAdUnitId(adUnitId)

        // Connectivity other than cellular or Wi-Fi, and device types other than phone, tablet or
        // TV, are sent as the UNKNOWN enum values. Screen sizes are widened to Long for the proto
        // fields.
        val deviceProfile = deviceInfoProvider.deviceProfile
        val deviceInformation = DeviceInformation.newBuilder()
            .setMake(deviceProfile.make)
            .setModel(deviceProfile.model)
            .setApiLevel(deviceProfile.sdkVersion.toString())
            .setOsVersion(deviceProfile.osVersion)
            .setNetworkType(
                when (deviceProfile.deviceConnectivityType) {
                    ConnectivityType.CELLULAR -> Enums.NetworkType.NETWORK_TYPE_CELLULAR
                    ConnectivityType.WIFI -> Enums.NetworkType.NETWORK_TYPE_WIFI
                    else ->  Enums.NetworkType.NETWORK_TYPE_UNKNOWN
                }
            )
            .setDisplayHeightPx(deviceProfile.screenHeight.toLong())
            .setDisplayWidthPx(deviceProfile.screenWidth.toLong())
            .setUserAgent(deviceProfile.userAgent)
            .setLanguage(deviceProfile.language)
            .setDeviceType(
                when (deviceProfile.deviceType) {
                    com.unity3d.mediation.deviceinfo.DeviceType.PHONE -> Enums.DeviceType.DEVICE_TYPE_PHONE
                    com.unity3d.mediation.deviceinfo.DeviceType.TABLET -> Enums.DeviceType.DEVICE_TYPE_TABLET
                    com.unity3d.mediation.deviceinfo.DeviceType.TV -> Enums.DeviceType.DEVICE_TYPE_TV
                    else -> Enums.DeviceType.DEVICE_TYPE_UNKNOWN
                }
            )
            .build()

        requestBuilder.setDeviceInformation(deviceInformation)
            .setPlatformInformation(platformInformation)
        // A null or empty bundle ID leaves the field unset instead of sending an empty string.
        if (!bundleId.isNullOrEmpty()) {
            requestBuilder.setBundleId(bundleId)
        }

        // Each entry is copied in list order, including its extra map. A null list leaves adapter
        // configs unset, and an empty list adds none.
        if (adapterConfigurations != null) {
            val configs = mutableListOf<Sdk.ConfigurationRequest.AdapterConfiguration>()
            for (adapterConfiguration in adapterConfigurations) {
                configs.add(
                    Sdk.ConfigurationRequest.AdapterConfiguration.newBuilder()
                        .setAdnetworkName(adapterConfiguration.adNetworkName)
                        .setAdNetworkSdkVersion(adapterConfiguration.sdkVersion)
                        .setAdNetworkAdapterVersion(adapterConfiguration.adapterVersion)
                        .setToken(adapterConfiguration.token)
                        .putAllExtra(adapterConfiguration.extra)
                        .build()
                )
            }

            requestBuilder.addAllAdapterConfigs(configs)
        }

        if (installationId != null) {
            requestBuilder.setInstallationId(installationId)
        }

        val request = requestBuilder.build()
        // The key is a plain concatenation with no separator, so every distinct base URL, app ID
        // and ad unit combination gets its own backoff record.
        val retryID = baseUrl + appID + adUnitId

        // get any retry delay time from last used
        val retryDelay = synchronized(retryCache) {
            val retryInfo = retryCache.retries[retryID]
            if (retryInfo != null) {
                val retryCount = retryInfo.first
                val d = min(2.0.pow(retryCount.toDouble()).toLong(), 30L)

                max(
                    0L,
                    TimeUnit.SECONDS.toMillis(d) - (System.currentTimeMillis() - retryInfo.second)
                )

            } else {
                0L
            }
        }

        return try {
            if (retryDelay > 0) {
                Logger.info("Load for $adUnitId has been queued with a $retryDelay ms delay.")
            }
            // The sleep runs outside the lock, so other threads can still reach the cache. A zero
            // delay returns at once, and an interrupt during the sleep lands in the
            // InterruptedException branch.
            Thread.sleep(retryDelay)

            val reqBody = request.toByteArray()
            // This requires the injected client to be an OkHttpTrackingClient. A
            // ClassCastException from the cast is not among the exceptions caught below.
            response = (httpClient as OkHttpTrackingClient).sendRequest(
                reqBody,
                url,
                CONFIG_REQUEST_RETRY_COUNT,
                CONFIG_REQUEST_TIMEOUT
            )

            // A null response reaches the IOException branch with no status code, so the failure
            // is reported with code 0.
            if (response == null) {
                throw IOException("Configuration http response was null.")
            }

            // If not a success response, we'll check for a message (an error message) to display
            // before we throw IOException.
            if (!response.isSuccessful && response.body != null) {
                // Reading the body text here consumes it. The IOException branch then reports the
                // status code and, on a 404, records a retry for this key.
                throw IOException("Instantiation Service configuration request failed with http status code ${response.code} and " +
                                "server response: ${response.body?.string()}")
            }

            // If there was no IOException, we're OK to clear any indication of retryDelay
            // for subsequent calls regardless of success and clean up.
            retryCache.clearRetries(retryID)
            // A malformed payload throws InvalidProtocolBufferException and lands in the next
            // branch, after the retry record has already been cleared.
            Sdk.ConfigurationResponse.parseFrom(response.body?.bytes())
        } catch (e: InvalidProtocolBufferException) {
            // This branch must come before the IOException branch because
            // InvalidProtocolBufferException is a subclass of IOException. Otherwise parse errors
            // would be counted as request failures.
            errorMessage += e
            errorTracker.reportInstantiationServiceParseError(appID, adUnitId)
            throw IOException(errorMessage)
        } catch (e: IOException) {
            errorMessage += e

            if (response != null) {
                errorTracker.reportRequestFailure(appID, adUnitId, url, response.code)
                // Only a 404 registers a retry, so only that status makes later calls with the
                // same key wait before sending.
                if (response.code == 404) {
                    retryCache.addRetry(retryID)
                }
            } else {
                errorTracker.reportRequestFailure(appID, adUnitId, url, 0)
            }
            throw IOException(errorMessage)
        } catch (e: InterruptedException) {
            // The interrupt flag is restored so callers higher up can still see it. The rethrown
            // IOException carries no exception text.
            Logger.severe("Instantiation Service thread was interrupted ", e)
            Thread.currentThread().interrupt()
            throw IOException(errorMessage)
        } finally {
            // The finally block closes the response on every path, including the success path
            // after the body bytes have been read.
            response?.close()
        }
    }

    @Throws(IOException::class)
    override fun initialize(
        appID: String,
        installationId: String?,
        consents: Map<DataPrivacyLaw, ConsentStatus>
    ): Sdk.InitializationResponse {
        // Builds the request and handles errors the same way as getConfiguration, but sends no
        // device, platform, advertising ID or adapter data and never reads or updates the retry
        // cache.
        val url = baseUrl + "/initialize"
        // This is a val, so each catch branch builds a new message string rather than appending to
        // this one.
        val errorMessage = "Request to $url failed due to "

        val builder = Sdk.InitializationRequest.newBuilder()
            .setAppId(appID)
            .setPlatform(Enums.Platform.ANDROID)
            .setSessionId(sessionInfo.uuid)
            .setSdkVersion(deviceInfoProvider.sdkVersion)

        val ccpa = consents[DataPrivacyLaw.CCPA]
        val gdpr = consents[DataPrivacyLaw.GDPR]
        val piplAdPers = consents[DataPrivacyLaw.PIPLAdPersonalization]
        val piplDataTrans = consents[DataPrivacyLaw.PIPLDataTransport]
        // The consent mapping matches getConfiguration, but it uses the initialization request's
        // own LawConsent and PrivacyInformation types.
        val lawConsent = Sdk.InitializationRequest.PrivacyInformation.LawConsent.newBuilder()
            .setCcpa(toPermissionStatus(ccpa))
            .setGdpr(toPermissionStatus(gdpr))
            .setPiplPersonalization(toPermissionStatus(piplAdPers))
            .setPiplSharingOutsideChina(toPermissionStatus(piplDataTrans))
            .build()
        val privacyInformation = Sdk.InitializationRequest.PrivacyInformation.newBuilder()
            .setLawConsent(lawConsent)
            .build()

        builder.setPrivacyInformation(privacyInformation)

        if (installationId != null) {
            builder.setInstallationId(installationId)
        }

        var response: Response? = null
        return try {
            val reqBody = builder.build().toByteArray()
            response = (httpClient as OkHttpTrackingClient).sendRequest(
                reqBody,
                url,
                CONFIG_REQUEST_RETRY_COUNT,
                CONFIG_REQUEST_TIMEOUT
            )

            if (response == null) {
                throw IOException("Configuration http response was null.")
            }

            // If not a success response, we'll check for a message (an error message) to display
            // before we throw IOException.
            if (!response.isSuccessful && response.body != null) {
                // The body text is read before the exception message is built, and reading it
                // consumes the body.
                val serverResponse = response.body?.string()
                throw IOException("Instantiation Service initialization request failed with http status code ${response.code} and " +
                    "server response: $serverResponse")
            }

            Sdk.InitializationResponse.parseFrom(response.body?.bytes())
        } catch (e: InvalidProtocolBufferException) {
            // Parse failures go to the dedicated parse-error report, and each report from this
            // method passes the same constant ad unit string.
            val errorMsg = errorMessage + e
            errorTracker.reportInstantiationServiceParseError(appID, "00000000-0000-0000-0000-000000000000")
            throw IOException(errorMsg)
        } catch (e: IOException) {
            val errorMsg = errorMessage + e

            // Failures here are reported with the status code or 0, but a 404 adds no retry entry,
            // unlike the configuration path.
            if (response != null) {
                errorTracker.reportRequestFailure(appID, "00000000-0000-0000-0000-000000000000", url, response.code)
            } else {
                errorTracker.reportRequestFailure(appID, "00000000-0000-0000-0000-000000000000", url, 0)
            }
            throw IOException(errorMsg)
        } finally {
            // The response is closed on every exit path, just as in getConfiguration.
            response?.close()
        }
    }
}
