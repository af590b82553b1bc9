/*
 * Reports how many Bluetooth LE devices are currently seen. While the sensor is started with the
 * adapter enabled, an unfiltered low-power scan feeds results to one callback. The callback keeps
 * devices in an expiring map keyed by address. Each result and each removal from the map calls
 * reportCount, which publishes the map's size under "signal/bluetooth/le/scanner" only when it
 * differs from the last size. The constructor is private, so instances come only from the
 * companion's init, which returns an empty list without a default adapter.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.ExpiringMap
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings

import java.util.concurrent.TimeUnit

internal class BluetoothLeSensor private constructor(
        engine: Engine,
        private val adapter: BluetoothAdapter
) : Sensor(engine, path) {

    companion object : IDaemonInitializable {

        const val path = "signal/bluetooth/le/scanner"

        override val requiredConsentOptions get() = emptyList<ConsentOptionsProperty>()

        /**
         * Below API level 31 (S), coarse location is required alongside BLUETOOTH and
         * BLUETOOTH_ADMIN.
         */
        override val requiredPermissions get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            listOf(Manifest.permission.BLUETOOTH_SCAN)
        } else {
            listOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

        override fun init(params: IDaemonInitializable.Params): List<BluetoothLeSensor> {
            val sensors = mutableListOf<BluetoothLeSensor>()
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (null != adapter) {
                val sensor = BluetoothLeSensor(params.engine, adapter)
                sensor.init()
                sensors += sensor
            }
            return sensors
        }

    }

    /**
     * The same callback object is passed to startScan and stopScan, so the stop call matches the
     * running scan.
     */
    private val scanCallback = BluetoothLeScanCallback()

    override fun onStart() {
        // If Bluetooth is off here, no scan runs until onStart is called again.
        if (adapter.isEnabled) {
            // An empty filter list means results for every advertising device.
            val filters = mutableListOf<ScanFilter>()
            val builder = ScanSettings.Builder().apply {
                setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                // setPhy only exists from API level 26 (O), hence the check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                }
            }
            val settings = builder.build()
            adapter.bluetoothLeScanner.startScan(filters, settings, scanCallback)
        }
    }

    override fun onStop() {
        if (adapter.isEnabled) {
            adapter.bluetoothLeScanner.stopScan(scanCallback)
        }
    }

    private inner class BluetoothLeScanCallback : ScanCallback() {

        /**
         * Entries use a 10240 ms expiry with a one-second sweep. The removal listener calls
         * reportCount, so the count can fall without any new scan result.
         */
        private val devices = ExpiringMap.Builder<String, BluetoothDevice>()
                .setExpiryTime(10240, TimeUnit.MILLISECONDS)
                .setRemovalListener { _, _ ->
                    reportCount()
                }
                .setSweepDelay(1, TimeUnit.SECONDS)
                .build()

        /**
         * Starting at 0 means an empty map publishes nothing until a device appears.
         */
        private var lastCount: Int = 0

        fun reportCount() {
            val numDevices = devices.size

            // If lastCount is 3 and one device expires, size 2 is published. A later result from
            // an already known address keeps the size at 2, so nothing is sent.
            if (devices.size != lastCount) {
                val event = Event("BluetoothLeScanner", NEInteger(numDevices))
                try {
                    publish(event)
                } catch (e: ChannelClosed) {
                    close()
                }
            }
            lastCount = numDevices
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            val address = device.address
            when (callbackType) {
                // Results are keyed by address, so repeated results for one device overwrite its
                // entry instead of raising the count.
                ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanSettings.CALLBACK_TYPE_FIRST_MATCH -> devices[address] = device
                ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                    devices.remove(address)
                }
                else -> { /* Do Nothing */ }
            }
            // Runs after every callback type, including ones ignored above.
            reportCount()
        }
    }

}
