/*
 * Publishes "CellularSignal" events that combine the registered cell's info, its signal strength,
 * the cellular link's local address and, with consent, a remote address. Telephony callbacks and a
 * cellular-only network callback are registered on the given looper, and both lead to
 * onSignalStrengthChanged. The network callback first stores the link's local address. lastCellId
 * and resolvedRemoteAddress carry over between events, so a fetched remote address is reused until
 * the cell changes or cellular data stops being the only connected path. The started flag makes
 * onStop do nothing unless onStart has run.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.DeviceUtils
import ai.numbereight.sdk.common.HandlerExecutor
import ai.numbereight.sdk.common.IpAddressFetcher
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.platform.sensors.CellularSignalParser.Companion.parseStrength
import ai.numbereight.sdk.platform.sensors.CellularSignalParser.Companion.toSignal
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.NESignal
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

internal class CellularSignalSensor(
    engine: Engine,
    private val looper: Looper,
    private val context: Context,
    private val telephonyManager: TelephonyManager,
    private val connectivityManager: ConnectivityManager?
) : Sensor(engine, "signal/cellular/connection") {

    /**
     * Builds at most one sensor, and only on API 31 or later when the telephony service exists. A
     * missing ConnectivityManager is allowed, but then the local address is never set. Each sensor
     * gets init() before it is returned to the caller.
     */
    companion object : IDaemonInitializable {

        override val requiredPermissions: List<String> get() = listOf(Manifest.permission.ACCESS_NETWORK_STATE)
        override val optionalPermissions: List<String> get() = listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        override val requiredConsentOptions: List<ConsentOptionsProperty> get() = listOf(
            ConsentOptionsProperty.ALLOW_PRECISE_GEOLOCATION
        )

        override fun init(params: IDaemonInitializable.Params): MutableList<Sensor> {
            val sensors: MutableList<Sensor> = mutableListOf()

            // TelephonyCallback is only available from API 31
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val telephonyManager = params.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val connectivityManager = params.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (telephonyManager != null) {
                    val sensor = CellularSignalSensor(
                        params.engine,
                        params.looper,
                        params.context,
                        telephonyManager,
                        connectivityManager
                    )
                    sensor.init()
                    sensors.add(sensor)
                }
            }

            return sensors
        }
    }

    /**
     * These defaults from a fresh NESignal act as sentinels, and initialStrength in particular
     * means the cell info supplied no strength.
     */
    private val initialCellId = NESignal().baseStationID
    private val initialStrength = NESignal().strength
    private val defaultRemoteAddress = NESignal().remoteAddress
    private var resolvedRemoteAddress: String? = null
    private var localAddress: String? = null
    private var lastCellId: String = initialCellId
    private var started = false

    private val networkCallback: ConnectivityManager.NetworkCallback = object: ConnectivityManager.NetworkCallback() {
        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            // Only the first link address is kept, and an empty list stores null.
            // onSignalStrengthChanged copies the address only when it is non-null, so the event
            // then keeps NESignal's default.
            localAddress = linkProperties.linkAddresses.getOrNull(0)?.address?.hostAddress
            onSignalStrengthChanged()
        }
    }

    private inner class TelephonyListener : TelephonyCallback(),
        TelephonyCallback.ServiceStateListener,
        TelephonyCallback.SignalStrengthsListener {

        override fun onServiceStateChanged(serviceState: ServiceState) {
            // Service-state changes pass no SignalStrength, so strength can come only from the
            // cell info or the default.
            onSignalStrengthChanged()
        }

        override fun onSignalStrengthsChanged(sStrength: SignalStrength) {
            onSignalStrengthChanged(sStrength)
        }
    }

    private val telephonyListener = TelephonyListener()

    public override fun onStart() {
        telephonyManager.registerTelephonyCallback(HandlerExecutor(looper), telephonyListener)

        val builder = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        // The request is limited to cellular transport with internet capability, so the link
        // addresses seen come from the cellular network.
        connectivityManager?.registerNetworkCallback(builder.build(), networkCallback, Handler(looper))
        started = true
    }

    public override fun onStop() {
        // This stops onStop from unregistering callbacks that were never registered.
        if (!started) {
            return
        }
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        telephonyManager.unregisterTelephonyCallback(telephonyListener)
        started = false
    }

    private fun findRegisteredCellInfo(): CellInfo? {
        // Without fine location no cell is looked up, and toSignal receives null.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null
        }
        return telephonyManager.allCellInfo?.firstOrNull { it.isRegistered }
    }

    private fun onSignalStrengthChanged(sStrength: SignalStrength? = null) {
        // Cell-info strength wins. For example, if the cell info reports the default strength and
        // parseStrength yields null, the strength stays initialStrength.
        val signal = findRegisteredCellInfo().toSignal()
        if (signal.strength == initialStrength) {
            signal.strength = sStrength.parseStrength() ?: initialStrength
        }
        // The old cell ID is kept before it is overwritten, so onReachabilityEvent can tell
        // whether the cell changed since the previous event.
        val previousCellId = lastCellId
        lastCellId = signal.baseStationID

        // Without device-info consent the event is published at once, with no local or remote
        // address.
        if (!NumberEight.consentOptions.hasConsent(ConsentOptionsProperty.ALLOW_USE_OF_DEVICE_INFO)) {
            publishSignal(signal)
            return
        }

        localAddress?.let {
            signal.localAddress = it
        }

        // Publishing happens inside the callback, which may run after an asynchronous reachability
        // reply or IP fetch.
        resolveRemoteAddress(previousCellId) { remoteAddress ->
            signal.remoteAddress = remoteAddress
            publishSignal(signal)
        }
    }

    private fun publishSignal(signal: NESignal) {
        val event = Event("CellularSignal", signal)
        try {
            publish(event)
        } catch (e: ChannelClosed) {
            // If the event channel is closed, the sensor closes itself instead of propagating the
            // error.
            close()
        }
    }

    private fun resolveRemoteAddress(previousCellID: String, callback: (String) -> Unit) {
        val requested = engine.request("reachability") { _, reachEvent ->
            onReachabilityEvent(callback, previousCellID, reachEvent)
        }
        // If the engine does not accept the reachability request, the event goes out immediately
        // with the default remote address.
        if (!requested) {
            callback(defaultRemoteAddress)
        }
    }

    private fun onReachabilityEvent(
        callback: (String) -> Unit,
        previousCellID: String,
        reachEvent: Event
    ) {
        // The reply is assumed to hold an NEReachability, and any other value throws here.
        val reachability = reachEvent.value() as NEReachability

        // A remote address is fetched or reused only while cellular data is connected and Wi-Fi is
        // not.
        if (
            reachability.cellDataState == NEReachability.CellDataState.Connected &&
            reachability.wifiState != NEReachability.WifiState.Connected
        ) {

            val cachedRemoteAddress = resolvedRemoteAddress
            // The cache is reused only when the cell ID matches the previous event's. A cached
            // default left by a failed fetch is also reused until the cell changes.
            if (cachedRemoteAddress != null && lastCellId == previousCellID) {
                if (cachedRemoteAddress != defaultRemoteAddress) {
                    callback(cachedRemoteAddress)
                } else {
                    callback(defaultRemoteAddress)
                }
            } else {
                // A failed fetch falls back to the default address and also caches it.
                IpAddressFetcher.fetchIp { result ->
                    val resolved = result.getOrDefault(defaultRemoteAddress)
                    resolvedRemoteAddress = resolved
                    result.exceptionOrNull()?.let {
                        Log.d("CellularSignal", "Failed to retrieve remote address", it)
                    }
                    callback(resolved)
                }
            }
        } else {
            // Clearing the cache forces a fresh fetch the next time only cellular data is
            // connected.
            resolvedRemoteAddress = null
            callback(defaultRemoteAddress)
        }
    }
}
