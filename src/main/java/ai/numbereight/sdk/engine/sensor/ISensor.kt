package ai.numbereight.sdk.engine.sensor

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.engine.Engine
import java.io.Closeable

/**
 * The interface defining a Sensor.
 */
interface ISensor : Closeable {
    /**
     * The override drops Closeable's IOException declaration, so Java callers need not catch it.
     */
    override fun close()

    /**
     * Must be called to initialize the Sensor, once it has been informed that it needs
     * to begin acquiring data.
     */
    fun init()

    /**
     * Returns the identifier of the Sensor.
     */
    @Throws(ChannelClosed::class)
    fun getId(): Int

    /**
     * Returns the stream category that this sensor produces values for.
     */
    fun getTopic(): String

    /**
     * Returns the path (i.e. the fully qualified topic, such as `mic.omnidirectional.Decibel`)
     * of the stream that this Sensor produces values for.
     */
    @Throws(ChannelClosed::class)
    fun getPath(): String

    /**
     * Returns whether the sensor has been initialized.
     */
    fun isInitialized(): Boolean

    /**
     * Returns whether the sensor is currently active (i.e. producing values).
     */
    @Throws(ChannelClosed::class)
    fun isActive(): Boolean

    /**
     * Requests a value from this Sensor's stream, delivered to the given callback.
     */
    fun request(callback: Engine.Callback)
}
