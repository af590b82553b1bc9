/*
 * Counts nearby classic Bluetooth devices. From init, a task scheduled every five minutes starts
 * discovery whenever the adapter is enabled. The receiver gathers distinct device addresses from
 * each ACTION_FOUND broadcast. When ACTION_DISCOVERY_FINISHED arrives, it publishes their number
 * under "signal/bluetooth/classic/scanner" and empties the set. Broadcasts are only heard between
 * onStart and onStop, guarded by the registered flag.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import java.util.HashSet
import java.util.concurrent.TimeUnit

internal class BluetoothClassicSensor(
        engine: Engine,
        private val context: Context,
        private val adapter: BluetoothAdapter
) : Sensor(engine, path) {

    companion object : IDaemonInitializable {

        const val path = "signal/bluetooth/classic/scanner"

        override val requiredConsentOptions get() = emptyList<ConsentOptionsProperty>()

        /**
         * From API level 31 (S) on, only BLUETOOTH_SCAN is listed. Older levels list BLUETOOTH and
         * BLUETOOTH_ADMIN.
         */
        override val requiredPermissions get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN)
        } else {
            listOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            )
        }

        override fun init(params: IDaemonInitializable.Params): List<BluetoothClassicSensor> {
            val sensors = mutableListOf<BluetoothClassicSensor>()
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // Without a default adapter the list comes back empty and no sensor is created.
            if (null != adapter) {
                val sensor = BluetoothClassicSensor(params.engine, params.context, adapter)
                sensor.init()
                sensors += sensor
            }
            return sensors
        }

    }

    private val receiver = object : BroadcastReceiver() {

        // Addresses go into a set, so a device found several times in one discovery counts once:
        // finding A, B, A yields 2.
        private val addresses = HashSet<String>()

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // A broadcast without a device extra adds nothing.
                if (null != device) {
                    addresses.add(device.address)
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // A discovery that found nothing still publishes 0.
                val event = Event("BluetoothClassicScanner", NEInteger(addresses.size))
                try {
                    publish(event)
                } catch (e: ChannelClosed) {
                    close()
                }
                // The set is cleared after the publish attempt, even after a caught ChannelClosed,
                // so each count covers exactly one discovery.
                addresses.clear()
            }
        }
    }

    override fun init() {
        // The base init runs before the five-minute task is scheduled.
        super.init()
        every(5, TimeUnit.MINUTES) {
            scanIfEnabled()
        }
    }

    private var registered = false

    override fun onStart() {
        // Registered even while Bluetooth is off, so scans after the user turns it on are counted.
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        if (!registered) {
            // No handler is given, so onReceive runs on the main thread.
            context.registerReceiver(receiver, filter)
            registered = true
        }
    }

    override fun onStop() {
        if (registered) {
            context.unregisterReceiver(receiver)
            registered = false
        }
    }

    private fun scanIfEnabled() {
        // With the adapter off, this tick starts no discovery, so no finished broadcast and no
        // count follow from it.
        if (adapter.isEnabled) {
            adapter.startDiscovery()
        }
    }
}
