/*
 * Tracks cellular service, cellular data and Wi-Fi connectivity through the TelephonyCallback API
 * of Android 12 and later, and publishes each change as a reachability event. onStart registers a
 * Wi-Fi network callback and one telephony callback, both tied to the supplied looper. Every
 * handler updates its fields in the shared NEReachability object and calls fetchReachability,
 * which refreshes the metered flag and passes the object to checkReachability. Only the fetch
 * holding the latest request id publishes, and a closed channel closes the sensor. The companion
 * object creates a sensor only on API level S or higher and only when all three system services
 * are available.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.HandlerExecutor
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.platform.UUIDService
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

/**
 * Both registrations in onStart are built from this looper: a Handler for the Wi-Fi callback and a
 * HandlerExecutor for the telephony callback.
 */
internal class ReachabilitySensor internal constructor(
    engine: Engine,
    private val looper: Looper,
    private val connectivityManager: ConnectivityManager,
    private val telephonyManager: TelephonyManager,
    private val wifiManager: WifiManager
) : Sensor(engine, "reachability") {
    /**
     * Prevents double registration on a repeated start and unregistering callbacks that were never
     * registered on a stop without a start.
     */
    private var started = false
    /**
     * Single snapshot written by every callback below and read by each fetch, so a published value
     * joins the latest state from all sources.
     */
    private val reachability = NEReachability()

    override fun onStart() {
        if (started) {
            return
        }

        // Only Wi-Fi is watched through a network request here; cellular data state arrives
        // through telephonyListener instead.
        val requestBuilder = NetworkRequest.Builder()
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The Handler makes ConnectivityManager deliver wifiCallback events on the given looper's
        // thread.
        connectivityManager.registerNetworkCallback(requestBuilder.build(), wifiCallback, Handler(looper))
        // One callback object covers service state, data connection and the user's mobile-data
        // switch, because it implements all three listener interfaces.
        telephonyManager.registerTelephonyCallback(HandlerExecutor(looper), telephonyListener)

        started = true
    }

    override fun onStop() {
        if (!started) {
            return
        }

        connectivityManager.unregisterNetworkCallback(wifiCallback)
        telephonyManager.unregisterTelephonyCallback(telephonyListener)

        started = false
    }

    /**
     * Checks to see if the request ID has changed during fetching to prevent a data race.
     */
    private fun fetchReachability() {
        // Metered status comes from the active network on every fetch, whichever callback started
        // it.
        reachability.isMetered = connectivityManager.isActiveNetworkMetered

        // If another fetch begins before this one's callback runs, currentRequestId changes and
        // this result is skipped; only the newest fetch publishes.
        val id = UUIDService.generate()
        currentRequestId = id

        checkReachability(reachability) {
            if (id != currentRequestId) {
                // Cancelled
                return@checkReachability
            }

            val event = Event(
                source = "Reachability",
                value = it
            )

            try {
                publish(event)
            } catch (err: ChannelClosed) {
                // Once the channel is closed nothing can be published, so the sensor shuts itself
                // down.
                close()
            }
        }
    }

    private var currentRequestId: String = ""

    private val telephonyListener: TelephonyCallback = object : TelephonyCallback(),
        TelephonyCallback.ServiceStateListener,
        TelephonyCallback.DataConnectionStateListener,
        TelephonyCallback.UserMobileDataStateListener {
        // Assumed true until the first onUserMobileDataStateChanged; it decides whether a lost
        // data connection reads as Disconnected or Off.
        private var mobileDataEnabled = true

        override fun onDataConnectionStateChanged(networkState: Int, networkType: Int) {
            when (networkState) {
                // Transitional states return early, so nothing changes and nothing is fetched
                // until the connection settles.
                TelephonyManager.DATA_CONNECTING,
                TelephonyManager.DATA_DISCONNECTING -> return
                // Any other state, such as DATA_DISCONNECTED or DATA_SUSPENDED, gives Disconnected
                // while mobile data is enabled and Off once the user has switched it off.
                TelephonyManager.DATA_CONNECTED ->
                    reachability.cellDataState = NEReachability.CellDataState.Connected
                else ->
                    reachability.cellDataState = (
                        if (mobileDataEnabled)
                            NEReachability.CellDataState.Disconnected
                        else
                            NEReachability.CellDataState.Off
                    )
            }

            // networkType comes with the callback, so no permission-guarded lookup is needed: GPRS
            // or EDGE gives isSlow true, LTE or any unlisted type gives false.
            reachability.isSlow = (
                when (networkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM -> true
                    else -> false
                }
            )

            fetchReachability()
        }

        override fun onServiceStateChanged(serviceState: ServiceState) {
            reachability.cellState = (
                when (serviceState.state) {
                    // IN_SERVICE and POWER_OFF map directly; every other service state reports
                    // NoService.
                    ServiceState.STATE_IN_SERVICE -> NEReachability.CellState.InService
                    ServiceState.STATE_POWER_OFF -> NEReachability.CellState.Off
                    else -> NEReachability.CellState.NoService
                }
            )

            fetchReachability()
        }

        override fun onUserMobileDataStateChanged(enabled: Boolean) {
            mobileDataEnabled = enabled

            // Disabling mobile data reports Off at once and clears isSlow; enabling it only
            // records the flag and leaves the next data-connection change to report a new state.
            if (!enabled) {
                reachability.cellDataState = NEReachability.CellDataState.Off
                reachability.isSlow = false

                fetchReachability()
            }
        }
    }

    private val wifiCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            reachability.wifiState = NEReachability.WifiState.Connected
            fetchReachability()
        }

        override fun onLost(network: Network) {
            reachability.wifiState = (
                try {
                    // After Wi-Fi is lost, a DISABLED radio means Off; any other radio state means
                    // switched on but not connected.
                    when (wifiManager.wifiState) {
                        WifiManager.WIFI_STATE_DISABLED -> NEReachability.WifiState.Off
                        else -> NEReachability.WifiState.Disconnected
                    }
                } catch (err: SecurityException) {
                    // Reading the radio state needs ACCESS_WIFI_STATE, which is optional, so
                    // Disconnected is the fallback.
                    NEReachability.WifiState.Disconnected
                }
            )

            fetchReachability()
        }

        override fun onUnavailable() {
            reachability.wifiState = NEReachability.WifiState.Off
            fetchReachability()
        }
    }

    companion object ReachabilitySensorInitializer : IDaemonInitializable {
        override val optionalPermissions = listOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
        )

        /**
         * Network callbacks need ACCESS_NETWORK_STATE; the optional permissions only refine
         * individual values.
         */
        override val requiredPermissions = listOf(Manifest.permission.ACCESS_NETWORK_STATE)

        override val requiredConsentOptions = emptyList<ConsentOptionsProperty>()

        override fun init(params: IDaemonInitializable.Params): List<ReachabilitySensor> {
            val sensors = mutableListOf<ReachabilitySensor>()

            // TelephonyCallback and registerTelephonyCallback exist only from API level S, so
            // older devices get an empty list here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A null system service leaves the list empty instead of creating a sensor.
                val connectivityManager =
                    params.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val telephonyManager =
                    params.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val wifiManager =
                    params.context.getSystemService(Context.WIFI_SERVICE) as WifiManager?

                if (telephonyManager != null && wifiManager != null && connectivityManager != null) {
                    val sensor = ReachabilitySensor(
                        engine = params.engine,
                        looper = params.looper,
                        connectivityManager = connectivityManager,
                        telephonyManager = telephonyManager,
                        wifiManager = wifiManager
                    )
                    sensor.init()
                    sensors.add(sensor)
                }
            }

            return sensors
        }
    }
}
