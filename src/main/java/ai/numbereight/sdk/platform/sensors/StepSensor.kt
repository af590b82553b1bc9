/*
 * Turns Android step-detector callbacks into movement events for the engine. Each detected step
 * publishes Moving, and a daemon timer publishes NotMoving 200 ms later. Both paths go through
 * publishMovement, which emits a two-entry Moving/NotMoving distribution that sums to 1. onStart
 * registers the shared listener and onStop unregisters it. The companion builds one sensor per
 * step-detector device and asks for sensor-access consent, plus activity-recognition permission on
 * Android Q and later.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEMovement
import ai.numbereight.sdk.types.event.Event

import android.content.Context
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.SystemClock

import java.util.Timer
import java.util.TimerTask

/** Sensor representing the user's movement. */
internal class StepSensor(engine: Engine, private val sensor: android.hardware.Sensor, private val sensorManager: SensorManager) :
    Sensor(engine, "motion/native/step") {

    /**
     * inner class to listen to and convert sensor information into a high/low,
     * moving/not-moving, formatted event
     */
    inner class MotionListener : SensorEventListener {

        /**
         * Timer(true) runs its tasks on a daemon thread, separate from the sensor callback thread.
         * Each step schedules its own reset task, so a burst of steps queues several NotMoving
         * events. A NotMoving can appear between two steps that are more than 200 ms apart.
         */
        private val timer = Timer(true)

        inner class MovementResetTask(private val event: SensorEvent) : TimerTask() {
            override fun run() {
                // The timestamp is taken when the reset runs, not from the triggering event. For
                // example, 2_500_000_000 ns becomes 2.5 s.
                val eventTimestampSeconds = (SystemClock.elapsedRealtimeNanos().toDouble() / 1.0e9)
                publishMovement(NEMovement.State.NotMoving, event.sensor.name, eventTimestampSeconds)
            }

        }

        /**
         * Accuracy changes are ignored; only step events drive publishing.
         */
        override fun onAccuracyChanged(sensor: android.hardware.Sensor, accuracy: Int) { }

        override fun onSensorChanged(event: SensorEvent) {
            // SensorEvent timestamps are in nanoseconds, so 1_234_000_000 becomes 1.234 seconds.
            val eventTimestampSeconds = (event.timestamp.toDouble() / 1.0e9)
            publishMovement(NEMovement.State.Moving, event.sensor.name, eventTimestampSeconds)

            // Report NotMoving again 200 ms after the trigger
            timer.schedule(MovementResetTask(event), 200)
        }
    }

    /**
     * Moving maps to 1.0 and any other state to 0.0. The event carries Moving with that value and
     * NotMoving with its complement, so Moving gives (1.0, 0.0) and NotMoving gives (0.0, 1.0).
     */
    private fun publishMovement(state: NEMovement.State, name: String, timeStamp: Double) {
        val movingValue = when (state) {
            NEMovement.State.Moving -> 1.0
            else -> 0.0 // NotMoving
        }
        try {
            publish(
                    Event(
                            name,
                            listOf(
                                    Event.ValuePair(NEMovement(NEMovement.State.Moving), movingValue),
                                    Event.ValuePair(NEMovement(NEMovement.State.NotMoving), 1.0 - movingValue)
                            ),
                            timeStamp
                    )
            )
        } catch (closed: ChannelClosed) {
            // A closed channel ends this sensor through close() rather than letting the exception
            // escape the sensor or timer callback.
            close()
        }
    }

    /**
     * The same listener instance is passed to both register and unregister, so onStop removes
     * exactly what onStart added.
     */
    private val listener = MotionListener()

    override fun onStart() {
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onStop() {
        sensorManager.unregisterListener(listener, sensor)
    }

    companion object : IDaemonInitializable {

        override val requiredConsentOptions: List<ConsentOptionsProperty> get() =
                listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

        /**
         * ACTIVITY_RECOGNITION is only required from API 29 (Q) onward; earlier versions return an
         * empty list.
         */
        override val requiredPermissions: List<String> get() {
            return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              listOf("android.permission.ACTIVITY_RECOGNITION")
            } else {
              listOf()
          }
        }

        override fun init(params: IDaemonInitializable.Params): List<StepSensor> {
            val sensors = ArrayList<StepSensor>()
            // The nullable cast means a missing sensor service yields an empty list instead of an
            // exception.
            val sensorManager = params.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

            if (sensorManager != null) {
                // Each step detector gets its own initialised StepSensor; a device with none
                // returns an empty list.
                val devices = sensorManager.getSensorList(android.hardware.Sensor.TYPE_STEP_DETECTOR)
                for (device in devices) {
                    val stepSensor = StepSensor(params.engine, device, sensorManager)
                    stepSensor.init()
                    sensors.add(stepSensor)
                }
            }

            return sensors
        }

    }

}
