/*
 * Publishes "WiredHeadphones" connection events from the system's headset-plug broadcasts. The
 * companion always creates exactly one sensor and needs no permissions or consent. onStart, only
 * when the receiver is not yet registered, first publishes a seed event and then registers the
 * receiver on the given handler. onStop unregisters the receiver, and the registered flag keeps
 * the two calls paired. If publishing throws ChannelClosed, the sensor is closed.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEConnection
import ai.numbereight.sdk.types.event.Event
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

internal class WiredHeadphonesSensor(
        engine: Engine,
        private val context: Context,
        private val handler: Handler
) : Sensor(
        engine,
        "devices/audio/headphones/wired"
) {
    private val receiver: BroadcastReceiver

    private var registered: Boolean
    
    init {
        registered = false
        
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The headset-plug "state" extra is 0 for unplugged and 1 for plugged. A missing
                // extra defaults to 0.
                val connectionValue = intent.getIntExtra("state", 0)
                // Any value other than 0 or 1, for example -1, maps to Unknown.
                val connection = when (connectionValue) {
                    0 -> NEConnection(NEConnection.State.Disconnected)
                    1 -> NEConnection(NEConnection.State.Connected)
                    else -> NEConnection(NEConnection.State.Unknown)
                }
                val event = Event("WiredHeadphones", connection)

                try {
                    publishFromReceiver(this@WiredHeadphonesSensor, event)
                } catch (e: ChannelClosed) {
                    close()
                }
            }
        }    
    }

    companion object : IDaemonInitializable {
        // Publishes an event on behalf of the sensor's broadcast receiver
        private fun publishFromReceiver(sensor: WiredHeadphonesSensor, event: Event) {
            sensor.publish(event)
        }

        override val requiredPermissions: List<String>
            get() = listOf()
        override val requiredConsentOptions: List<ConsentOptionsProperty>
            get() = listOf()

        override fun init(params: IDaemonInitializable.Params): List<WiredHeadphonesSensor> {
            val sensors = arrayListOf<WiredHeadphonesSensor>()
            // No hardware check is made, so a sensor is always created.
            val sensor = WiredHeadphonesSensor(params.engine, params.context, params.handler)
            sensor.init()
            sensors.add(sensor)

            return sensors
        }
    }

    override fun onStart() {
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
        }

        // Seed initial data and listen for broadcasts
        if (!registered) {
            // The seed intent carries no "state" extra, so it publishes Disconnected. Because it
            // runs before registering, any broadcast delivered after registration follows it.
            // Unlike the Bluetooth sensor, the seed is skipped when the receiver is already
            // registered.
            receiver.onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG))
            context.registerReceiver(receiver, intentFilter, null, handler)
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
