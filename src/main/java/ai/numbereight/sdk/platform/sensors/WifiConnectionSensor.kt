/*
 * Publishes the Wi-Fi signal on the signal/wifi/connection topic from ConnectivityManager
 * callbacks rather than by reading WifiManager. onStart registers three callbacks for Wi-Fi
 * networks with internet capability, and each publishes through collectSignal after updating
 * state. Capability changes rebuild the stored signal and the connected flag via updateWifiState,
 * and link changes record the local address. Loss or unavailability clears everything with
 * resetState. The fields connected, remoteAddress, localAddress and signal are written by these
 * callbacks and read by collectSignal, so onRequest answers from that state; onStop unregisters
 * the callbacks.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.IpAddressFetcher
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NESignal
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.os.Build

internal class WifiConnectionSensor(
    engine: Engine,
    private val connectivityManager: ConnectivityManager
) : Sensor(engine, "signal/wifi/connection") {

    companion object : IDaemonInitializable {
        private val baseStationId = NESignal().baseStationID
        private val defaultRemoteAddress = NESignal().remoteAddress

        override val requiredPermissions: List<String>
            get() = listOf(Manifest.permission.ACCESS_NETWORK_STATE)

        override val optionalPermissions: List<String>
            get() = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )

        override val requiredConsentOptions: List<ConsentOptionsProperty>
            get() = emptyList()

        override fun init(params: IDaemonInitializable.Params): List<WifiConnectionSensor> {
            // Only API S and later get this sensor; elsewhere, or without a ConnectivityManager,
            // the list is empty and the topic is left free.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val connectivityManager = params.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                if (connectivityManager != null) {
                    val sensor = WifiConnectionSensor(params.engine, connectivityManager)
                    sensor.init()

                    return listOf(sensor)
                }
            }

            return emptyList()
        }
    }

    /**
     * Guards onStart and onStop so each callback is registered at most once and unregistered only
     * after it was registered.
     */
    private var registered = false

    /**
     * True only when the Wi-Fi interface is the active network's interface; it decides whether a
     * WAN fetch is made.
     */
    private var connected: Boolean = false
    private var remoteAddress: String? = null
    private var localAddress: String? = null

    /**
     * Holds SSID and level from the last capability update; collectSignal writes the addresses
     * onto this same object.
     */
    private var signal = NESignal()

    override fun onRequest(callback: Engine.RequestCallback) {
        // Answers from stored state, so before any callback has fired the reply is a default
        // NESignal, plus addresses when consent allows.
        collectSignal { sig ->
            callback.call(Event("WifiSignal", sig))
        }
    }

    override fun onStart() {
        super.onStart()

        if (registered) { return }

        // Requiring both internet capability and Wi-Fi transport limits the callbacks to Wi-Fi
        // networks that offer internet.
        val request = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }.build()

        // Register the network callbacks for the WiFi network
        connectivityManager.apply {
            registerNetworkCallback(request, linkCallback)
            registerNetworkCallback(request, capabilitiesCallback)
            registerNetworkCallback(request, lostCallback)
        }

        registered = true
    }

    override fun onStop() {
        super.onStop()
        if (!registered) { return }

        // Unregister the network callbacks
        connectivityManager.apply {
            unregisterNetworkCallback(linkCallback)
            unregisterNetworkCallback(capabilitiesCallback)
            unregisterNetworkCallback(lostCallback)
        }

        registered = false
    }

    private fun publishWifiSignal() {
        collectSignal { sig ->
            try {
                publish(Event("WifiSignal", sig, 1.0))
            }
            catch(e: ChannelClosed) {
                close()
            }
        }
    }

    /**
     * Returns the sensor to its disconnected state; clearing remoteAddress makes the next
     * connected update fetch the WAN address again.
     */
    private fun resetState() {
        connected = false
        remoteAddress = null
        localAddress = null
        signal = NESignal()
    }

    private fun resolveRemoteAddress(callback: (String) -> Unit) {
        val address = remoteAddress
        // When Wi-Fi is not the active network, the cache is dropped and the default address
        // reported. Otherwise a null cache triggers a fetch, and its result (or the default on
        // failure) is kept until the next reset or disconnect.
        if (!connected) {
            remoteAddress = null
            callback(defaultRemoteAddress)
        }
        else if (address == null) {
            // Fetch the WAN IP and keep it for later requests
            IpAddressFetcher.fetchIp { result ->
                val fetched = result.getOrElse { defaultRemoteAddress }
                remoteAddress = fetched
                result.exceptionOrNull()?.let { e ->
                    Log.d("WifiSignal", "Failed to retrieve remote address", e)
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

    private fun updateWifiState(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        // Retrieve the connection info from the capabilities
        val info = networkCapabilities.transportInfo as WifiInfo? ?: return
        if (info.supplicantState != SupplicantState.COMPLETED) {
            resetState()
            return
        }

        // Get the SSID - this is sometimes enclosed in quotes, so remove them if they are present
        var ssid = info.ssid
        if (ssid.startsWith("\"")) { ssid = ssid.substring(1, ssid.length-1) }
        // If the SSID is unknown then use the default base station Id
        if (ssid == "<unknown ssid>") { ssid = baseStationId }

        val level = info.rssi

        // Retrieve and save the signal
        signal = NESignal(ssid, level)

        // Check whether the WiFi network is the active one
        val activeNetworkDevice = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)?.interfaceName
        val wifiNetworkDevice = connectivityManager.getLinkProperties(network)?.interfaceName
        // Example: Wi-Fi on wlan0 while the active network uses a different interface gives false,
        // so the default remote address is published. Missing link properties for the Wi-Fi
        // network also give false.
        connected = (wifiNetworkDevice != null && wifiNetworkDevice == activeNetworkDevice)
    }

    private fun collectSignal(callback: (NESignal) -> Unit) {
        // sig is the stored signal itself, so the addresses written below stay on it until
        // updateWifiState or resetState replaces it.
        val sig = signal
        if (!NumberEight.consentOptions.hasConsent(ConsentOptionsProperty.ALLOW_USE_OF_DEVICE_INFO)) {
            callback(sig)
            return
        }

        // We already have a local IP, let's use it right away
        localAddress?.let { sig.localAddress = it }

        // Check the remote address
        resolveRemoteAddress { wanIP ->
            sig.remoteAddress = wanIP
            callback(sig)
        }
    }

    // Callbacks
    private val linkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLinkPropertiesChanged(
            network: Network,
            linkProperties: LinkProperties
        ) {
            // Retrieve and update the local address
            localAddress = linkProperties.linkAddresses.getOrNull(0)?.address?.hostAddress
            publishWifiSignal()
        }
    }

    /**
     * From API S the callback is built with FLAG_INCLUDE_LOCATION_INFO, so the WifiInfo in
     * transportInfo can carry the SSID when location permission is granted. Otherwise the
     * hidden-SSID fallback applies.
     */
    private val capabilitiesCallback = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        object : ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                updateWifiState(network, networkCapabilities)
                publishWifiSignal()
            }
        }
    }
    else {
        object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                updateWifiState(network, networkCapabilities)
                publishWifiSignal()
            }
        }
    }

    private val lostCallback = object : ConnectivityManager.NetworkCallback() {
        // Loss and unavailability both reset state before publishing, so subscribers receive a
        // default signal with the default remote address.
        override fun onLost(network: Network) {
            resetState()
            publishWifiSignal()
        }

        override fun onUnavailable() {
            resetState()
            publishWifiSignal()
        }
    }
}
