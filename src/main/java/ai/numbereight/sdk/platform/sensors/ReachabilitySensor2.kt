/*
 * Tracks cell service, cell data and Wi-Fi state in one shared NEReachability and publishes it as
 * a "ReachabilityCompat" event after each change. A phone state listener updates the cell fields
 * and a broadcast receiver updates the Wi-Fi field. Both then call publishReachability, which
 * derives the metered flag and runs checkReachability. That check can call back more than once and
 * later, so each check gets a fresh id and only the newest check's results are published. onStart
 * and onStop attach and detach both listeners together, guarded by the started flag.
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
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

internal class ReachabilitySensor2(
        engine: Engine,
        private val context: Context,
        private val handler: Handler,
        private val telephonyManager: TelephonyManager
) : Sensor(engine, "reachability") {

    private var started = false

    /**
     * Both listeners mutate this object in place, and it is passed as-is to checkReachability, so
     * every published status is this same object.
     */
    private val reachability = NEReachability()
    /**
     * Holds the id of the most recent check. Callbacks from any older check compare unequal to it
     * and are dropped.
     */
    private var reachabilityId = ""

    private val phoneStateListener = object : PhoneStateListener() {

        @Deprecated("Deprecated in API 28")
        override fun onDataConnectionStateChanged(state: Int) {
            reachability.cellDataState = when (state) {
                TelephonyManager.DATA_CONNECTED -> NEReachability.CellDataState.Connected
                else -> NEReachability.CellDataState.Disconnected
            }
            try {
                // On a SecurityException, isSlow keeps its previous value, while the data state
                // set above is still published.
                val networkType = telephonyManager.dataNetworkType
                reachability.isSlow = when (networkType) {
                    // Only the network types listed here count as slow; any other type, including
                    // an unknown one, clears the flag.
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM -> true
                    else -> false
                }
            } catch (x: SecurityException) {
                // Manifest.permission.READ_PHONE_STATE is only an optional permission and may not be granted
            }

            publishReachability()
        }

        @Deprecated("Deprecated in API 28")
        override fun onServiceStateChanged(state: ServiceState) {
            // Any state other than in service or powered off, for example emergency-only, maps to
            // NoService.
            reachability.cellState = when (state.state) {
                ServiceState.STATE_IN_SERVICE -> NEReachability.CellState.InService
                ServiceState.STATE_POWER_OFF -> NEReachability.CellState.Off
                else -> NEReachability.CellState.NoService
            }

            publishReachability()
        }
    }

    private val wifiReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                    // A missing extra gives null, which falls into the else branch and returns
                    // without publishing.
                    val newState = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)

                    // Intermediate supplicant states (scanning, associating, ...) are ignored
                    reachability.wifiState = when (newState) {
                        SupplicantState.COMPLETED -> NEReachability.WifiState.Connected
                        SupplicantState.DISCONNECTED -> NEReachability.WifiState.Disconnected
                        else -> return
                    }
                }
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    val newState = intent.getIntExtra(
                            WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN
                    )

                    // Only the disabled state changes wifiState. Enabling, enabled or unknown
                    // leave it unchanged, but a publish still follows.
                    if (newState == WifiManager.WIFI_STATE_DISABLED) {
                        reachability.wifiState = NEReachability.WifiState.Off
                    }
                }
            }

            // Reached for every intent except the ignored supplicant states.
            publishReachability()
        }
    }

    override fun onStart() {
        if (started) return

        // Service state and data connection state are requested in one call, so the single
        // LISTEN_NONE call in onStop removes both.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE
                or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)

        val filter = IntentFilter()
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // Wi-Fi broadcasts are delivered on the handler's thread.
        context.registerReceiver(wifiReceiver, filter, null, handler)

        started = true
    }

    override fun onStop() {
        if (!started) return

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        context.unregisterReceiver(wifiReceiver)

        started = false
    }

    private fun publishReachability() {
        val cellsAvailable = reachability.cellDataState == NEReachability.CellDataState.Connected
        val wifiAvailable = reachability.wifiState == NEReachability.WifiState.Connected
        // Wi-Fi takes precedence: with Wi-Fi Connected the link is unmetered, otherwise it is
        // metered exactly when cell data is Connected. For example, Wi-Fi Off with cell data
        // Connected gives true, and both down gives false.
        reachability.isMetered = if (wifiAvailable) false else cellsAvailable
        val reachabilityId = UUIDService.generate()
        // The callback below captures the local id, while the field is overwritten by the next
        // change; any later change therefore makes this check's remaining callbacks stale.
        this.reachabilityId = reachabilityId

        checkReachability(reachability) { status ->
            // Only publish the result of the most recent check
            if (reachabilityId != this.reachabilityId) return@checkReachability

            val event = Event("ReachabilityCompat", status)
            try {
                publish(event)
            } catch (x: ChannelClosed) {
                close()
            }
        }
    }

    companion object : IDaemonInitializable {

        override val requiredPermissions = emptyList<String>()
        override val optionalPermissions = listOf(
                Manifest.permission.READ_PHONE_STATE
        )
        override val requiredConsentOptions = emptyList<ConsentOptionsProperty>()

        /**
         * Returns an empty list if another "reachability" publisher already exists or the
         * telephony service is unavailable; otherwise returns exactly one initialised sensor.
         */
        override fun init(params: IDaemonInitializable.Params): List<ReachabilitySensor2> {
            val sensors = mutableListOf<ReachabilitySensor2>()

            // Do not add if there is already an ongoing Reachability publisher
            if (params.engine.publisherExists("reachability")) return sensors

            // The telephony service may be unavailable
            params.context.getSystemService(Context.TELEPHONY_SERVICE)?.let { telephonyMngr ->
                val sensor = ReachabilitySensor2(
                        params.engine,
                        params.context,
                        params.handler,
                        telephonyMngr as TelephonyManager
                )
                sensor.init()
                sensors.add(sensor)
            }

            return sensors
        }
    }
}
