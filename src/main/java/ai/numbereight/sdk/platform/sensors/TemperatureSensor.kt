/*
 * Publishes the battery temperature in degrees Celsius as a double under "battery/temperature",
 * driven by ACTION_BATTERY_CHANGED broadcasts delivered on the given handler. The companion always
 * creates one sensor and calls init. onStart registers the receiver once and onStop removes it,
 * with the registered flag absorbing repeated calls. A ChannelClosed from publish closes the
 * sensor.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEDouble
import ai.numbereight.sdk.types.event.Event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler

internal class TemperatureSensor(
        engine: Engine,
        private val context: Context,
        private val handler: Handler
) : Sensor(engine, path) {

    companion object : IDaemonInitializable {

        const val path = "battery/temperature"

        /**
         * Unlike the battery level sensor, this one needs sensor-access consent.
         */
        override val requiredConsentOptions get() = listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

        override val requiredPermissions get() = emptyList<String>()

        override fun init(params: IDaemonInitializable.Params): List<TemperatureSensor> {
            val sensors = mutableListOf<TemperatureSensor>()
            val sensor = TemperatureSensor(params.engine, params.context, params.handler)
            sensor.init()
            sensors += sensor
            return sensors
        }

    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val temp: Int = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
            // The missing extra reads as Int.MIN_VALUE. Any other value passes. The extra is in tenths of a
            // degree Celsius, so 287 becomes 28.7.
            if (temp != Int.MIN_VALUE) {
                val event = Event("BatteryTemperature", NEDouble(temp.toDouble() / 10))
                try {
                    publish(event)
                } catch (e: ChannelClosed) {
                    // Once the channel is gone, the sensor closes itself instead of letting the
                    // exception escape onReceive.
                    close()
                }
            }
        }
    }

    /**
     * Guards against a second registration and against unregistering a receiver that is not
     * registered, which Android rejects with IllegalArgumentException.
     */
    private var registered = false

    override fun onStart() {
        val ifilter = IntentFilter()
        // Only the battery-changed broadcast is heard, not the low and okay broadcasts the battery
        // level sensor adds.
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        if (!registered) {
            // Passing the handler makes onReceive run on its thread rather than the main thread.
            context.registerReceiver(receiver, ifilter, null, handler)
            registered = true
        }
    }

    override fun onStop() {
        if (registered) {
            context.unregisterReceiver(receiver)
            registered = false
        }
    }
}
