/*
 * Turns battery broadcasts into percentage events on the "battery/level" path. The companion
 * always builds exactly one sensor and calls init on it. onStart registers the receiver and onStop
 * unregisters it, and the registered flag keeps repeated calls of either from acting twice. Each
 * qualifying broadcast is published at once, and a ChannelClosed from publish makes the sensor
 * close itself.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler

internal class BatteryLevelSensor(
        engine: Engine,
        private val context: Context,
        private val handler: Handler
) : Sensor(engine, path) {

    companion object : IDaemonInitializable {

        const val path = "battery/level"

        /**
         * No consent options or permissions are needed, unlike the temperature sensor.
         */
        override val requiredConsentOptions get() = emptyList<ConsentOptionsProperty>()

        override val requiredPermissions get() = emptyList<String>()

        override fun init(params: IDaemonInitializable.Params): List<BatteryLevelSensor> {
            val sensors = mutableListOf<BatteryLevelSensor>()
            val sensor = BatteryLevelSensor(params.engine, params.context, params.handler)
            sensor.init()
            sensors += sensor
            return sensors
        }

    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing level extra reads as -1. The check below also drops a level of exactly 0,
            // so only positive levels are published.
            val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level > 0) {
                // The level is rescaled to 0–100. With level 45 and scale 50, 100F/50 is 2.0 and
                // 45 * 2.0 gives 90. With scale 100 the level passes unchanged.
                val event = Event("BatteryLevel", NEInteger((level * (100F/scale)).toInt()))
                try {
                    publish(event)
                } catch (e: ChannelClosed) {
                    close()
                }
            }
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this flag guards both directions.
     */
    private var registered = false

    override fun onStart() {
        val ifilter = IntentFilter()
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        ifilter.addAction(Intent.ACTION_BATTERY_LOW)
        ifilter.addAction(Intent.ACTION_BATTERY_OKAY)
        if (!registered) {
            // Passing a null permission and the given handler makes onReceive run on that
            // handler's thread.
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
