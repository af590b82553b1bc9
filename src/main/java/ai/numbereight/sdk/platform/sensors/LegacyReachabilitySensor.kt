/*
 * Tracks the phone's cellular service, cellular data and Wi-Fi connectivity through older Android
 * listener APIs, and publishes each change as a reachability event. onStart registers two
 * connectivity callbacks and a phone-state listener. Each of these writes its own fields into one
 * shared NEReachability object and then calls fetchReachability, which refreshes the metered flag
 * and passes the object to checkReachability. A request id stamped on each fetch lets only the
 * latest fetch publish, and onStop unregisters everything. The companion object builds at most one
 * sensor, and only when all three system services exist and no "reachability" publisher is
 * registered yet.
 */
package ai.numbereight.sdk.platform.sensors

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
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/**
 * Deprecation warnings are suppressed because PhoneStateListener and TelephonyManager.listen, used
 * below, are deprecated on newer Android.
 */
@Suppress("DEPRECATION")
internal class LegacyReachabilitySensor internal constructor(
    engine: Engine,
    private val connectivityManager: ConnectivityManager,
    private val telephonyManager: TelephonyManager,
    private val wifiManager: WifiManager
) : Sensor(engine, "reachability") {
    /**
     * Makes a repeated onStart or onStop a no-op, so callbacks are registered at most once and are
     * only unregistered after a start.
     */
    private var started = false
    /**
     * One mutable snapshot shared by all callbacks; each callback overwrites only its own fields,
     * so a fetch always sees the latest cellular, data and Wi-Fi values together.
     */
    private val reachability = NEReachability()

    override fun onStart() {
        if (started) {
            return
        }

        // The same builder serves both requests: the INTERNET capability stays on both, and
        // cellular transport is swapped for Wi-Fi, so dataCallback hears only internet-capable
        // cellular networks and wifiCallback only internet-capable Wi-Fi.
        val requestBuilder = NetworkRequest.Builder()
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        connectivityManager.registerNetworkCallback(requestBuilder.build(), dataCallback)
        requestBuilder.removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivityManager.registerNetworkCallback(requestBuilder.build(), wifiCallback)
        // Service-state changes drive cellState; the listener is detached again in onStop by
        // listening for LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_SERVICE_STATE)

        started = true
    }

    override fun onStop() {
        if (!started) {
            return
        }

        connectivityManager.unregisterNetworkCallback(dataCallback)
        connectivityManager.unregisterNetworkCallback(wifiCallback)
        telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_NONE)

        started = false
    }

    /**
     * Checks to see if the request ID has changed during fetching to prevent a data race.
     */
    private fun fetchReachability() {
        // The metered flag is read from whichever network is active, so any callback refreshes it,
        // not only a data callback.
        reachability.isMetered = connectivityManager.isActiveNetworkMetered

        // A fresh id per fetch: if fetch A starts and fetch B starts before A's callback runs,
        // currentRequestId now holds B's id, so A's result is dropped and only B publishes.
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
                // A closed channel means events can no longer be delivered, so the sensor closes
                // itself instead of retrying.
                close()
            }
        }
    }

    private var currentRequestId: String = ""

    private val phoneStateListener = object : android.telephony.PhoneStateListener() {
        @Deprecated("Deprecated in API 26")
        override fun onServiceStateChanged(serviceState: ServiceState) {
            // Only IN_SERVICE and POWER_OFF map directly; every other service state, such as out
            // of service or emergency only, reports NoService.
            reachability.cellState = (
                when (serviceState.state) {
                    ServiceState.STATE_IN_SERVICE -> NEReachability.CellState.InService
                    ServiceState.STATE_POWER_OFF -> NEReachability.CellState.Off
                    else -> NEReachability.CellState.NoService
                }
            )

            fetchReachability()
        }
    }

    private val dataCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            reachability.cellDataState = NEReachability.CellDataState.Connected

            // dataNetworkType can throw SecurityException when READ_PHONE_STATE is missing, which
            // is only an optional permission, so isSlow then keeps whatever value it had.
            try {
                reachability.isSlow = (
                    when (telephonyManager.dataNetworkType) {
                        // 2G-era types count as slow: EDGE gives isSlow true, while LTE or any
                        // type not listed gives false.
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
            } catch (err: SecurityException) {
                // Keep the previous value
            }

            fetchReachability()
        }

        override fun onLost(network: Network) {
            // Losing the cellular network reports Disconnected, not Off, and clears isSlow because
            // no cellular data network remains.
            reachability.cellDataState = NEReachability.CellDataState.Disconnected
            reachability.isSlow = false
            fetchReachability()
        }

        override fun onUnavailable() {
            // onUnavailable reports data Off and clears both flags, though fetchReachability then
            // reads isMetered again from the active network.
            reachability.cellDataState = NEReachability.CellDataState.Off
            reachability.isSlow = false
            reachability.isMetered = false
            fetchReachability()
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
                    // After Wi-Fi is lost, the radio state separates Wi-Fi switched off (DISABLED
                    // gives Off) from switched on but not connected; enabling, disabling or
                    // unknown states all give Disconnected.
                    when (wifiManager.wifiState) {
                        WifiManager.WIFI_STATE_DISABLED -> NEReachability.WifiState.Off
                        else -> NEReachability.WifiState.Disconnected
                    }
                } catch (err: SecurityException) {
                    // Without ACCESS_WIFI_STATE the radio state cannot be read, so Disconnected is
                    // assumed.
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

    companion object LegacyReachabilitySensorInitializer : IDaemonInitializable {
        /**
         * The optional permissions only sharpen values (slow network, Wi-Fi off versus
         * disconnected); ACCESS_NETWORK_STATE is needed for the network callbacks themselves.
         */
        override val optionalPermissions = listOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
        )

        override val requiredPermissions = listOf(Manifest.permission.ACCESS_NETWORK_STATE)

        override val requiredConsentOptions = emptyList<ConsentOptionsProperty>()

        override fun init(params: IDaemonInitializable.Params): List<LegacyReachabilitySensor> {
            val sensors = mutableListOf<LegacyReachabilitySensor>()

            // An existing publisher named "reachability" makes this return an empty list, so a
            // second sensor is never created under that name.
            when {
                // We already have a publisher ID with this name registered

                params.engine.publisherExists("reachability") -> return sensors

                else -> {
                    // If any of the three services is null, no sensor is built and the list stays
                    // empty.
                    val connectivityManager =
                        params.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    val telephonyManager =
                        params.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    val wifiManager =
                        params.context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    if (telephonyManager != null && wifiManager != null && connectivityManager != null) {
                        val sensor = LegacyReachabilitySensor(
                                engine = params.engine,
                                connectivityManager = connectivityManager,
                                telephonyManager = telephonyManager,
                                wifiManager = wifiManager
                        )
                        sensor.init()
                        sensors.add(sensor)
                    }
                }
            }

            return sensors
        }
    }
}
