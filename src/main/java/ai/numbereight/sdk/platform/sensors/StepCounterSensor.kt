/*
 * Publishes each hardware step counter's readings as integer events, with a confidence derived
 * from the reported accuracy. The class is its own SensorEventListener. onStart registers it at
 * normal delay on the given handler, onSensorChanged converts and publishes each reading, and
 * onStop unregisters it. The companion creates one instance per step counter sensor. It requires
 * activity recognition permission on Android 10 and later, plus sensor-access consent.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEInteger
import ai.numbereight.sdk.types.event.Event

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler

internal class StepCounterSensor(
        engine: Engine,
        private val sensor: Sensor,
        private val handler: Handler,
        private val sensorManager: SensorManager
) : ai.numbereight.sdk.engine.sensor.Sensor(engine, "motion/native/step_counter"),
        SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        // Accuracy maps to confidence: unreliable or no contact gives 0, low 0.33, medium 0.67 and
        // high 1. Any other value at or above low gives its reciprocal, for example 4 gives 0.25,
        // and anything lower gives 0.
        val confidence = when (event.accuracy) {
            SensorManager.SENSOR_STATUS_UNRELIABLE,
            SensorManager.SENSOR_STATUS_NO_CONTACT -> 0.0
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> 0.33
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> 0.67
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> 1.0
            else -> if (event.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                1.0 / event.accuracy
            } else {
                0.0
            }
        }
        // The step counter reports a running total as a float, not a per-event delta; it is
        // truncated here to an Int.
        val steps = NEInteger(event.values[0].toInt())
        val wrapped = Event(
                source=event.sensor.name,
                value=steps,
                confidence=confidence,
                sensorUptime=event.timestamp / 1e9
        )
        try {
            publish(wrapped)
        } catch (x: ChannelClosed) {
            close()
        }
    }

    /**
     * Nothing is done here because confidence is taken from each event's own accuracy instead.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onStart() {
        sensorManager.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                handler
        )
    }

    override fun onStop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
    }

    companion object : IDaemonInitializable {
        /**
         * Evaluated once when the companion is initialised. ACTIVITY_RECOGNITION is listed only on
         * API level Q and above, so older devices require no permission.
         */
        override val requiredPermissions = mutableListOf<String>().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.add(Manifest.permission.ACTIVITY_RECOGNITION)
            }
        }
        override val requiredConsentOptions = listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

        /**
         * Returns one initialised sensor per step counter reported, or an empty list when the
         * sensor service is unavailable.
         */
        override fun init(params: IDaemonInitializable.Params): List<StepCounterSensor> {
            val sensors = mutableListOf<StepCounterSensor>()

            params.context.getSystemService(Context.SENSOR_SERVICE)?.let { sensorMngr ->
                val sensorManager = sensorMngr as SensorManager
                for (sensorInfo in sensorManager.getSensorList(Sensor.TYPE_STEP_COUNTER)) {
                    val sensor = StepCounterSensor(
                            params.engine,
                            sensorInfo,
                            params.handler,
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
