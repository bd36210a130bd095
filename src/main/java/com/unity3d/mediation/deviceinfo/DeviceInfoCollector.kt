/*
 * Gathers device, app and network facts from Android system services for the mediation SDK through
 * DeviceInfoProvider. Model, screen size, device type and app version are read once, at
 * construction. Connectivity, language and the cleartext policy are read again on each access.
 * deviceProfile combines both kinds into an ExtendedDeviceInfo, and networkInfo returns the
 * smaller DeviceInfo.
 */
package com.unity3d.mediation.deviceinfo

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.icu.util.ULocale
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.unity3d.mediation.logger.Logger
import java.util.Locale

internal open class DeviceInfoCollector(private val context: Context) : DeviceInfoProvider {

    private val model = Build.MODEL ?: ""
    private val manufacturer = Build.MANUFACTURER ?: ""
    private val apiLevel = SDK_INT
    private val osVersion = Build.VERSION.RELEASE ?: ""
    /**
     * Both screen dimensions fall back to 1 rather than 0 when the system display metrics are
     * unavailable.
     */
    private val screenHeight = Resources.getSystem()?.displayMetrics?.heightPixels ?: 1
    private val screenWidth = Resources.getSystem()?.displayMetrics?.widthPixels ?: 1
    /**
     * Stays empty until getUserAgentPrivate first finds a non-empty user agent, which is then
     * cached.
     */
    private var userAgent = ""
    /**
     * Checks run in order: TV mode wins, then a large or bigger screen layout means TABLET, then
     * no phone radio means OTHER. A missing TelephonyManager yields a null phone type, which falls
     * through to PHONE. A large-screen device without telephony is therefore TABLET.
     */
    private val deviceType =
        when (
            (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType
        ) {
            Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
            else -> when {
                (context.resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK) ?: -1) >= Configuration.SCREENLAYOUT_SIZE_LARGE -> DeviceType.TABLET
                else -> when ((context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.phoneType) {
                    TelephonyManager.PHONE_TYPE_NONE -> DeviceType.OTHER
                    else -> DeviceType.PHONE
                }
            }
        }

    // true when the Unity player class is on the classpath
    private val isEmulator: Boolean =
        try {
            Class.forName(
                "com.unity3d.player.UnityPlayer"
            )
            true
        } catch (e: ClassNotFoundException) {
            false
        }

    private val mediationSdkVersion: String = "0.4.0".also {
        Logger.info("Mediation SDK version: $it")
    }

    /**
     * An unknown package and a null versionName both end up as an empty string.
     */
    private val appVersion: String = try {
        context.packageManager?.getPackageInfo(
            context.packageName,
            0
        )?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        Logger.fine("Failed to find package name for current application: $e")
        null
    } ?: ""

    /**
     * Built fresh on each read, so connectivity and language reflect the moment of the call.
     */
    override val deviceProfile: ExtendedDeviceInfo
        get() = ExtendedDeviceInfo(
            manufacturer,
            model,
            apiLevel,
            osVersion,
            getConnectivityType(),
            screenHeight,
            screenWidth,
            getUserAgentPrivate(),
            getLanguagePrivate(),
            deviceType
        )

    // whether cleartext network traffic is permitted
    override val cleartextTrafficPermitted: Boolean
        get() = if (SDK_INT >= Build.VERSION_CODES.M) {
            // A missing policy instance counts as not permitted, and below API 23 the result is
            // always true.
            NetworkSecurityPolicy.getInstance()?.isCleartextTrafficPermitted ?: false
        } else {
            true
        }

    override val emulator: Boolean
        get() = isEmulator

    override val applicationVersion: String
        get() = appVersion

    override val networkInfo: DeviceInfo
        get() = DeviceInfo(
            manufacturer,
            model,
            apiLevel,
            osVersion,
            getConnectivityType()
        )

    /**
     * If both sources give an empty string, nothing is cached and the lookup repeats on the next
     * call. A RuntimeException from WebSettings falls back to the http.agent system property.
     */
    private fun getUserAgentPrivate(): String {
        if (this.userAgent.isEmpty()) {
            this.userAgent = try {
                WebSettings.getDefaultUserAgent(this.context) ?: ""
            } catch (ex: RuntimeException) {
                (System.getProperty("http.agent") ?: "")
            }
        }
        return this.userAgent
    }

    private fun getLanguagePrivate(): String {
        val language: String? =
            if (SDK_INT >= Build.VERSION_CODES.N) {
                ULocale.getDefault()?.toLanguageTag()
            } else {
                null
            }

        // An empty tag counts as missing: the ICU tag is tried first (API 24 and up), then
        // java.util.Locale, and finally an empty string.
        return language?.ifEmpty { null }
            ?: (Locale.getDefault().toLanguageTag()).ifEmpty { null }
            ?: ""
    }

    /**
     * WIFI is checked first. Any other connected active network is reported as CELLULAR whatever
     * its real type, and no connected network gives OTHER.
     */
    open fun getConnectivityType(): ConnectivityType {
        return when {
            isWifiConnected() -> ConnectivityType.WIFI
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected
                == true -> ConnectivityType.CELLULAR
            else -> ConnectivityType.OTHER
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is connected and
     * has type TYPE_WIFI.
     */
    private fun isWifiConnected(): Boolean {
        val connManager: ConnectivityManager? =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connManager != null) {
            val networkInfo: NetworkInfo? = connManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return networkInfo.isConnected()
                }
            }
        }
        return false
    }

    override val sdkVersion: String
        get() = mediationSdkVersion
}
