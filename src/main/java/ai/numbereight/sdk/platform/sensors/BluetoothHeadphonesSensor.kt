/*
 * Turns Bluetooth headset connection-state broadcasts into "WirelessHeadphones" connection events,
 * which it publishes through the engine. The companion creates the sensor only when the device has
 * a default Bluetooth adapter. onStart registers the receiver once, on the given handler, and then
 * passes the adapter's current headset state through that same receiver so that an initial event
 * is published. onStop unregisters the receiver. The registered flag keeps registering and
 * unregistering paired. If publishing throws ChannelClosed, the sensor is closed.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEConnection
import ai.numbereight.sdk.types.event.Event
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler

internal class BluetoothHeadphonesSensor(
        engine: Engine,
        private val context: Context,
        private val handler: Handler,
        private val adapter: BluetoothAdapter
) : Sensor(
        engine,
        "devices/audio/headphones/bluetooth"
) {
    /**
     * One receiver instance serves both registration and the seeding call in onStart, so
     * unregistering in onStop removes exactly what onStart added.
     */
    private val receiver: BroadcastReceiver

    /**
     * Stops onStart from registering twice and onStop from unregistering a receiver that is not
     * registered, which Android rejects with IllegalArgumentException.
     */
    private var registered: Boolean

    init {
        registered = false

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // If the extra is missing, the value defaults to 0 and is read as Disconnected.
                val connectionValue = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
                // Uses BluetoothProfile state values: 0 is disconnected and 2 is connected. The
                // transitional states 1 (connecting) and 3 (disconnecting) fall through to
                // Unknown.
                val connection = when (connectionValue) {
                    0 -> NEConnection(NEConnection.State.Disconnected)
                    2 -> NEConnection(NEConnection.State.Connected)
                    else -> NEConnection(NEConnection.State.Unknown)
                }
                val event = Event("WirelessHeadphones", connection)

                try {
                    // ChannelClosed from publishing is answered by closing the sensor, not by
                    // rethrowing into the broadcast dispatch.
                    publishFromReceiver(this@BluetoothHeadphonesSensor, event)
                } catch (e: ChannelClosed) {
                    close()
                }
            }
        }
    }

    companion object : IDaemonInitializable {
        // Publishes an event on behalf of the sensor's broadcast receiver
        private fun publishFromReceiver(sensor: BluetoothHeadphonesSensor, event: Event) {
            sensor.publish(event)
        }

        /**
         * Bluetooth headset state needs the BLUETOOTH permission, or BLUETOOTH_CONNECT on
         * Android 12 and later.
         */
        override val requiredPermissions: List<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                listOf(android.Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                listOf(android.Manifest.permission.BLUETOOTH)
            }
        override val requiredConsentOptions: List<ConsentOptionsProperty>
            get() = listOf()

        override fun init(params: IDaemonInitializable.Params): List<BluetoothHeadphonesSensor> {
            val sensors = arrayListOf<BluetoothHeadphonesSensor>()
            // Returns null on devices without Bluetooth, in which case an empty list is returned
            // and no sensor exists.
            val adapter = BluetoothAdapter.getDefaultAdapter()

            if (adapter != null) {
                val sensor = BluetoothHeadphonesSensor(params.engine, params.context, params.handler, adapter)
                sensor.init()
                sensors.add(sensor)
            }

            return sensors
        }
    }

    override fun onStart() {
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        }

        // Listen for broadcasts and seed initial data
        if (!registered) {
            // With a null permission and this handler, broadcasts reach onReceive on the handler's
            // thread.
            context.registerReceiver(receiver, intentFilter, null, handler)
            registered = true
        }

        // Reads the same state constants that the broadcast carries and wraps them in a synthetic
        // intent, so the initial value goes through the same mapping. This runs on every onStart,
        // even when the receiver is already registered.
        val connectionValue = adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
        val intent = Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        intent.putExtra(BluetoothProfile.EXTRA_STATE, connectionValue)
        // Called directly on the caller's thread, not through the handler.
        receiver.onReceive(context, intent)
    }

    override fun onStop() {
        if (registered) {
            context.unregisterReceiver(receiver)
            registered = false
        }
    }
}
