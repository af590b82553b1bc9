package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.sensor.Sensor
import ai.numbereight.sdk.types.ConsentOptionsProperty
import ai.numbereight.sdk.types.NEMovement
import ai.numbereight.sdk.types.event.Event

import android.content.Context
import android.hardware.SensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener

/**
 * A sensor that uses android.hardware.Sensor.TYPE_MOTION_DETECT and
 * android.hardware.Sensor.TYPE_STATIONARY_DETECT to produce events about
 * whether the device is moving.
 * @see TriggerEventListener
 * @see SensorManager
 */
internal class MotionSensor(
	engine: Engine,
	private val motionSensor: android.hardware.Sensor,
	private val stationarySensor: android.hardware.Sensor,
	private val manager: SensorManager
) : Sensor(engine, "motion/native/device_motion") {

	/**
	 *  Defines a trigger listener
	 */
	private val triggerListener = object : TriggerEventListener() {
		override fun onTrigger(event: TriggerEvent) {
			// Motion maps to Moving 1.0 and NotMoving 0.0, while stationary maps to the reverse.
			// Events from any other sensor are dropped.
			val value = when (event.sensor) {
				motionSensor -> 1.0
				stationarySensor -> 0.0
				else -> return
			}
			val movement = listOf(
				Event.ValuePair(NEMovement(NEMovement.State.Moving), value),
				Event.ValuePair(NEMovement(NEMovement.State.NotMoving), 1.0 - value)
			)
			// The event is named after the hardware sensor that fired.
			val states = Event(
				event.sensor.name,
				movement
			)
			try {
				publish(states)
				// Trigger requests are one-shot, so the sensor that fired is requested again.
				manager.requestTriggerSensor(this, event.sensor)
			} catch (e: ChannelClosed) {
				close()
			}
		}
	}

	/**
	 * Registers the listener for the motion and stationary trigger sensors.
	 */
	override fun onStart() {
		// One listener serves both sensors, and onTrigger tells them apart by event.sensor.
		manager.requestTriggerSensor(triggerListener, motionSensor)
		manager.requestTriggerSensor(triggerListener, stationarySensor)
	}

	/**
	 * Cancels the listener's requests for the motion and stationary trigger sensors.
	 */
	override fun onStop() {
		manager.cancelTriggerSensor(triggerListener, motionSensor)
		manager.cancelTriggerSensor(triggerListener, stationarySensor)
	}

	companion object MotionSensorCompanion : IDaemonInitializable {
		override val requiredConsentOptions
			get() = listOf(ConsentOptionsProperty.ALLOW_SENSOR_ACCESS)

		override val requiredPermissions
			get() = emptyList<String>()

		override fun init(params: IDaemonInitializable.Params): List<MotionSensor> {
			return (params.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?)
				?.let { manager ->
					val motion = manager.getSensorList(android.hardware.Sensor.TYPE_MOTION_DETECT)
					val stationary = manager.getSensorList(android.hardware.Sensor.TYPE_STATIONARY_DETECT)
					// Both sensor types must exist, and the first of each is used. Otherwise, as
					// with a missing SensorManager, the list is empty.
					if (motion.size > 0 && stationary.size > 0) {
						val sensor = MotionSensor(
							engine = params.engine,
							motionSensor = motion[0],
							stationarySensor = stationary[0],
							manager = manager
						)
						sensor.init()
						mutableListOf(sensor)
					} else mutableListOf()
				} ?: mutableListOf()
		}
	}

}
