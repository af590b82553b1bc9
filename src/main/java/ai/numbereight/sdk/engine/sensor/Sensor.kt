package ai.numbereight.sdk.engine.sensor

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.QoSLevel
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.common.exceptions.QoSError
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Event
import java.util.concurrent.TimeUnit

/**
 * A Sensor represents an abstraction over a platform-specific mechanism of
 * acquiring data, such as reading from a file or polling a system service.
 */
abstract class Sensor : ISensor {

    /**
     * The companion is set up when the Sensor class is first used, so NumberEight.load() runs
     * before any external method is called.
     */
    companion object {
        const val LOG_TAG = "Sensor"
        init {
            NumberEight.load()
        }
    }

    protected val engine: Engine
    /**
     * Starts at 0. Code outside this class can read it but never assign it.
     */
    protected var mNativeHandle: Long = 0
        private set
    private var path: String? = null
    private var topic: String? = null
    private var isActive = false
    private var isInitialized = false
    private var id = 0

    /**
     * With create = false the subclass must do its own native creation, as CompoundSensor does.
     */
    constructor(engine: Engine, topic: String, create: Boolean) {
        this.engine = engine

        if (create) {
            create(engine, topic)
        }
    }

    constructor(engine: Engine, topic: String) {
        this.engine = engine
        create(engine, topic)
    }

    external override fun request(callback: Engine.Callback)

    /**
     * Marked as protected such that subclasses may choose to override the
     * behaviour. The default implementation checks whether the engine has a
     * stored event for this stream and, if it does, immediately responds to
     * the request with it.
     */
    protected open fun onRequest(callback: Engine.RequestCallback) {
        // If the engine has no stored event for the topic, the callback is never invoked.
        engine.get(getTopic())?.let { callback.call(it) }
    }

    external override fun init()

    /**
     * A callback method that is invoked when the sensor is starting up.
     */
    protected open fun onStart() { }

    /**
     * A callback method that is invoked when the sensor is shutting down.
     */
    protected open fun onStop() { }

    /**
     * Requests that the Sensor change the quality of its data stream.
     */
    protected open fun onSetQoS(qos: QoSLevel): QoSError? {
        // Returning null reports no QoSError, so the requested level is accepted without any
        // change.
        Log.d(LOG_TAG, "Sensor does not implement onSetQoS for topic ${getPath()}")
        return null
    }

    /**
     * Publishes a new value on this Sensor's data stream.
     */
    @Throws(ChannelClosed::class)
    protected fun publish(value: NEType) {
        // Every plain value is wrapped in an Event with the fixed label "Sensor.publish".
        publish(Event("Sensor.publish", value))
    }

    @Throws(ChannelClosed::class)
    protected external fun publish(event: Event)

    protected external fun cancelTask(taskId: ByteArray)

    private external fun everyMicros(interval: Long, task: Runnable): ByteArray

    /**
     * For example, every(5, TimeUnit.SECONDS, task) schedules every 5,000,000 µs. toMicros
     * saturates at Long.MAX_VALUE on overflow. The returned bytes are the id to pass to
     * cancelTask.
     */
    protected fun every(interval: Long, timeUnit: TimeUnit, task: Runnable): ByteArray {
        val intervalMicros = timeUnit.toMicros(interval)
        return everyMicros(intervalMicros, task)
    }

    override external fun getId(): Int
    override external fun getTopic(): String
    override external fun getPath(): String
    override external fun isInitialized(): Boolean
    override external fun isActive(): Boolean
    override external fun close()

    private external fun create(engine: Engine, topic: String)

    private external fun destroy()

    /**
     * onStop() runs before destroy() so subclasses can still use the native side while stopping.
     */
    protected open fun finalize() {
        onStop()
        destroy()
    }

    protected fun every(interval: Long, timeUnit: TimeUnit, task: () -> Unit): ByteArray {
        return every(interval, timeUnit, Runnable { task() })
    }
}
