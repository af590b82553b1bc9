/*
 * Publishes a Wi-Fi signal on the signal/wifi/connection topic, driven by reachability events.
 * Each Reachability event from prepareDependencies goes through publishWifiSignal into
 * collectSignal. onRequest asks the engine for one Reachability event and answers through the same
 * collectSignal. collectSignal reads WifiManager.connectionInfo and, with device-info consent,
 * hands off to resolveRemoteAddress. resolveRemoteAddress shares the cachedRemoteAddress field, so
 * the WAN address is fetched once per Wi-Fi-only period.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.IpAddressFetcher
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.common.exceptions.RequirementNotFound
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.CompoundSensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEReachability
import ai.numbereight.sdk.types.NESignal
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager

internal class CompoundWifiSensor(
    engine: Engine,
    private val wifiManager: WifiManager
) : CompoundSensor(engine, "signal/wifi/connection") {

    companion object : IDaemonInitializable {
        /**
         * Both fallbacks are read from a default NESignal, so they match the values NESignal uses
         * when nothing is known.
         */
        private val baseStationId = NESignal().baseStationID
        private val defaultRemoteAddress = NESignal().remoteAddress

        override val requiredPermissions: List<String>
            get() = when {
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ->
                    listOf(Manifest.permission.ACCESS_WIFI_STATE)
                else -> emptyList()
            }

        override val optionalPermissions: List<String>
            get() = when {
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1 ->
                    listOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    )
                else ->
                    emptyList()
            }

        override val requiredConsentOptions: List<ConsentOptionsProperty>
            get() = emptyList()

        @Throws(RequirementNotFound::class)
        override fun init(params: IDaemonInitializable.Params): List<CompoundWifiSensor> {
            // No sensor is made if a publisher already serves this topic, and WifiConnectionSensor
            // uses the same topic name; a missing WifiManager also yields an empty list.
            if (!params.engine.publisherExists("signal/wifi/connection")) {
                val wifiManager = params.context.getSystemService(Context.WIFI_SERVICE) as WifiManager?

                if (wifiManager != null) {
                    val sensor = CompoundWifiSensor(params.engine, wifiManager)
                    sensor.init()

                    return listOf(sensor)
                }
            }

            return emptyList()
        }
    }

    /**
     * Holds the last WAN address result, including the default after a failed fetch. It is cleared
     * whenever Wi-Fi is not the only connected link or the supplicant state is not COMPLETED.
     */
    private var cachedRemoteAddress: String? = null

    /**
     * This sensor requires a [NEReachability] event from the Reachability
     * sensor.
     */
    override fun prepareDependencies() {
        // Subscribe to the Reachability sensor
        subscribe(
            "reachability",
            "type:Reachability"
        ) { _, event ->
            val reachability = event.value() as NEReachability
            publishWifiSignal(reachability)
        }
    }

    override fun onRequest(callback: Engine.RequestCallback) {
        // Makes one reachability request per call. The caller's callback runs only once
        // collectSignal delivers, which may wait on an IP fetch, and never if connectionInfo
        // throws SecurityException.
        engine.request("reachability", "type:Reachability") { _, event ->
            val reach = event.value() as NEReachability
            collectSignal(reach) { sig ->
                callback.call(Event("WifiSignalCompat", sig))
            }
        }
    }

    private fun publishWifiSignal(reach: NEReachability) {
        collectSignal(reach) { sig ->
            try {
                publish(Event("WifiSignalCompat", sig, 1.0))
            }
            catch (e: ChannelClosed) {
                close()
            }
        }
    }

    private fun resolveRemoteAddress(reach: NEReachability, callback: (String) -> Unit) {
        // A WAN fetch is considered only when Wi-Fi is connected and cell data is not. For
        // example, Wi-Fi and cell both connected takes the else branch, which clears the cache and
        // reports the default address.
        if (reach.wifiState == NEReachability.WifiState.Connected &&
            reach.cellDataState != NEReachability.CellDataState.Connected
        ) {
            val address = cachedRemoteAddress
            // With an empty cache the address comes from IpAddressFetcher. A failed fetch is
            // cached as the default, so no new fetch is tried until the cache is cleared.
            if (address == null) {
                // Fetch the WAN IP and keep it for later requests
                IpAddressFetcher.fetchIp { result ->
                    val fetched = result.getOrElse { defaultRemoteAddress }
                    cachedRemoteAddress = fetched
                    result.exceptionOrNull()?.let { e ->
                        Log.d("WifiSignalCompat", "Failed to retrieve remote address", e)
                    }
                    callback(fetched)
                }
            }
            else if (address != defaultRemoteAddress) {
                callback(address)
            }
            else {
                callback(defaultRemoteAddress)
            }
        }
        else {
            cachedRemoteAddress = null
            callback(defaultRemoteAddress)
        }
    }

    private fun collectSignal(reach: NEReachability, callback: (NESignal) -> Unit) {
        // Retrieve the WiFi connection info
        val info = try {
            wifiManager.connectionInfo
        }
        catch (e: SecurityException) {
            Log.e("WifiSignalCompat", "Unable to retrieve connection info", e)
            // Returning here skips the callback entirely, so neither a publish nor a request reply
            // happens.
            return
        }

        // If the connection is not complete then report an empty signal
        if (info.supplicantState != SupplicantState.COMPLETED) {
            // Clearing the cache here forces a fresh WAN fetch on the next completed connection.
            cachedRemoteAddress = null
            callback(NESignal())
            return
        }

        // Get the SSID - this is sometimes enclosed in quotes, so remove them if they are present
        var ssid = info.ssid
        if (ssid.startsWith("\"")) { ssid = ssid.substring(1, ssid.length-1) }
        // If the SSID is unknown then use the network Id on older versions, else the default base station Id
        if (ssid == "<unknown ssid>") {
            ssid = when {
                // Before API Q a valid network id (not -1) stands in for a hidden SSID, e.g. 3
                // gives "3". From Q on, or without an id, the base station fallback is used.
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                info.networkId != -1 -> info.networkId.toString()
                else -> baseStationId
            }
        }

        val level = info.rssi

        // Build the signal
        val sig = NESignal(ssid, level)

        // Do not add address data if there is no consent
        if (!NumberEight.consentOptions.hasConsent(ConsentOptionsProperty.ALLOW_USE_OF_DEVICE_INFO)) {
            // Without ALLOW_USE_OF_DEVICE_INFO the signal carries only SSID and level, and no
            // address fetch starts.
            callback(sig)
            return
        }

        // Create the local IP address string and add to the signal
        info.ipAddress
            .takeIf { it != 0 }
            ?.let { ip ->
                sig.localAddress = IpAddressFetcher.formatIp(ip)
            }

        // Check the remote address
        resolveRemoteAddress(reach) { wanIP ->
            sig.remoteAddress = wanIP

            // Delivery waits for resolveRemoteAddress, so the local address set above (skipped
            // when ipAddress is 0) and the WAN address arrive together.
            callback(sig)
        }
    }
}
