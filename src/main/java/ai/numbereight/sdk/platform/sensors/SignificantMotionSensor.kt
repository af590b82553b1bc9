/*
 * Turns each platform significant-motion trigger sensor into movement events, with one engine
 * sensor per hardware sensor. When the trigger fires, the sensor publishes Moving with the
 * hardware timestamp and subscribes to "motion/user_movement". On the first NotMoving reading from
 * that channel it publishes NotMoving with the current elapsed time and drops the subscription.
 * onStart arms the trigger through the sensor manager and onStop cancels it.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.common.exceptions.RequirementNotFound
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.CompoundSensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEMovement
import ai.numbereight.sdk.types.event.Event

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import android.os.SystemClock

internal class SignificantMotionSensor(
        engine: Engine,
        private val motionSensor: Sensor,
        private val sensorManager: SensorManager
) : CompoundSensor(engine, "motion/native/significant") {

    private val listener = object : TriggerEventListener() {

        override fun onTrigger(event: TriggerEvent) {
            // Trigger timestamps are in nanoseconds, and dividing by 1e9 gives seconds; for
            // example, 12_500_000_000 becomes 12.5.
            publishMovement(NEMovement.State.Moving, event.sensor.name, event.timestamp / 1e9)

            // Wait for the user movement to report that the device stopped moving
            subscribe("motion/user_movement") { _, evt ->
                val state = (evt.value() as? NEMovement)?.state ?: return@subscribe
                if (state == NEMovement.State.NotMoving) {
                    // This is converted to seconds the same way as the trigger timestamp, and the
                    // trigger event's sensor name is reused as the source.
                    val newTimestamp = SystemClock.elapsedRealtimeNanos() / 1e9
                    publishMovement(NEMovement.State.NotMoving, event.sensor.name, newTimestamp)
                    // Removing the subscription stops later NotMoving readings from publishing
                    // again until another trigger subscribes anew.
                    removeSubscriptions("motion/user_movement")
                }
            }
        }
    }

    override fun prepareDependencies() {
        // No dependencies
    }

    override fun onStart() {
        sensorManager.requestTriggerSensor(listener, motionSensor)
    }

    override fun onStop() {
        sensorManager.cancelTriggerSensor(listener, motionSensor)
    }

    private fun publishMovement(state: NEMovement.State, source: String, timestamp: Double) {
        // The published pair always sums to 1. Moving gives Moving 1.0 and NotMoving 0.0, and any
        // other state gives the reverse.
        val movingConfidence = when (state) {
            NEMovement.State.Moving -> 1.0
            else -> 0.0
        }
        val mapping = listOf(
                Event.ValuePair(NEMovement(NEMovement.State.Moving), movingConfidence),
                Event.ValuePair(NEMovement(NEMovement.State.NotMoving), 1.0 - movingConfidence)
        )

        // The hardware sensor's name becomes the event source.
        val event = Event(source, mapping, timestamp)
        try {
            publish(event)
        } catch (x: ChannelClosed) {
            close()
        }
    }

    companion object : IDaemonInitializable {
        override val requiredPermissions = listOf<String>()
        override val requiredConsentOptions = emptyList<ConsentOptionsProperty>()

        @Throws(RequirementNotFound::class)
        override fun init(params: IDaemonInitializable.Params): List<SignificantMotionSensor> {
            val sensors = mutableListOf<SignificantMotionSensor>()

            params.context.getSystemService(Context.SENSOR_SERVICE)?.let { sensorMngr ->
                val sensorManager = sensorMngr as SensorManager
                for (sensorInfo in sensorManager.getSensorList(Sensor.TYPE_SIGNIFICANT_MOTION)) {
                    val sensor = SignificantMotionSensor(
                            params.engine,
                            sensorInfo,
                            sensorManager
                    )
                    sensor.init()
                    sensors.add(sensor)
                }
            }

            return sensors
        }
    }
}
