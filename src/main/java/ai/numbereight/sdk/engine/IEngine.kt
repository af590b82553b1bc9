package ai.numbereight.sdk.engine

import ai.numbereight.sdk.common.QoSLevel
import ai.numbereight.sdk.types.event.Event

/**
 * The interface for the core inference engine, a singleton class accessible through its default
 * type instance.
 *
 * External APIs available from the Engine:
 * - add_group
 * - remove_group
 * - start_inference
 * - stop_inference
 * - publish
 * - subscribe
 * - get
 * - request
 */
interface IEngine {
    fun addGroup(groupName: String, topics: List<String>)
    fun removeGroup(groupName: String)
    fun startInference()
    fun stopInference()

    /**
     * Registers or retrieves a [Engine.PublishChannel] to publish [Event]s on.
     *
     * @param topic [Topic] to register
     * @return A [Engine.PublishChannel] that allows publishing
     */
    fun registerPublisher(topic: String): Engine.PublishChannel

    /**
     * Registers or retrieves a [Engine.PublishChannel] to publish [Event]s on & uses an [Engine.EventHandler]
     * to manage the Publish Channels lifecycle
     * This control flow uses the provided callback to prompt the publisher
     * to start consuming resources by calling `onStart()`, & `onStop()` to notify the publisher that
     * it should stop consuming resources.
     *
     * @param topic [Topic] to register
     * @param eventHandler An [Engine.EventHandler] to control lifecycle of a Publish Channel
     * @return A [Engine.PublishChannel] that allows publishing
     */
    fun registerPublisher(topic: String, eventHandler: Engine.EventHandler): Engine.PublishChannel
    /**
     * registerPublisher may return an existing channel, so this lets a caller check first.
     */
    fun publisherExists(topic: String): Boolean

    /**
     * The single-argument form passes a null filter.
     */
    operator fun get(topic: String?, filter: String?): Event
    operator fun get(topic: String): Event

    /**
     * qos and qosCallback may be null; in Engine, the shorter overloads pass null for both.
     */
    fun subscribe(
        topic: String,
        filter: String?,
        qos: QoSLevel?,
        qosCallback: Engine.QoSCallback?,
        callback: Engine.Callback
    ): Engine.Subscription
    fun subscribe(topic: String, filter: String?, callback: Engine.Callback): Engine.Subscription
    fun subscribe(topic: String, callback: Engine.Callback): Engine.Subscription
    fun request(topic: String, filter: String?, callback: Engine.Callback): Boolean
    fun request(topic: String, callback: Engine.Callback): Boolean
}
