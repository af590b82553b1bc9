package ai.numbereight.sdk.engine.sensor

import ai.numbereight.sdk.common.exceptions.QoSError
import ai.numbereight.sdk.common.exceptions.RequirementNotFound
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.types.event.Event

/**
 * A Sensor that adds methods for making and handling Stream subscriptions,
 * along with the constructor needed for instantiating a CompoundSensor from
 * within the Engine.
 */
abstract class CompoundSensor(engine: Engine, topic: String) : Sensor(engine, topic, false), ICompoundSensor {

    /**
     * Sensor was given create = false, so this native create is the only one that runs for a
     * CompoundSensor and the handle is never created twice.
     */
    init {
        create(engine, topic)
    }

    /**
     * If there is an error during the initialization of the CompoundSensor
     * (e.g. a required dependent stream was not found), a RequirementNotFound
     * exception will be thrown.
     */
    @Throws(RequirementNotFound::class)
    external override fun init()

    @Throws(RequirementNotFound::class)
    protected abstract fun prepareDependencies()

    /**
     * If the Engine is unable to provide the QoS level for a given Stream,
     * the Sensor owning that Stream will be notified.
     */
    protected open fun notifyQoSViolation(topic: String, error: QoSError) { }

    /**
     * This does not call super.finalize(), so only this class's destroy() runs. onStop() comes
     * first so it runs while the native side still exists.
     */
    protected override fun finalize() {
        onStop()
        destroy()
    }

    private external fun create(engine: Engine, topic: String)

    private external fun destroy()

    protected external fun pauseSubscriptions(topic: String)

    protected external fun resumeSubscriptions(topic: String)

    protected external fun removeSubscriptions(topic: String)

    protected external fun areSubscriptionsEnabled(topic: String): Boolean

    @Throws(RequirementNotFound::class)
    protected external fun require(topic: String, filter: String?, handler: Engine.Callback)

    /**
     * Unlike require, this is not declared to throw RequirementNotFound and returns a Boolean
     * instead.
     */
    protected external fun optional(topic: String, filter: String?, handler: Engine.Callback): Boolean

    protected external fun subscribe(topic: String, filter: String?, handler: Engine.Callback)

    /**
     * The overloads without a filter pass null, so each form ends in the external call with the
     * same name.
     */
    @Throws(RequirementNotFound::class)
    protected fun require(topic: String, handler: Engine.Callback) {
        require(topic, null, handler)
    }

    protected fun optional(topic: String, handler: Engine.Callback): Boolean {
        return optional(topic, null, handler)
    }

    protected fun subscribe(topic: String, handler: Engine.Callback) {
        subscribe(topic, null, handler)
    }

    /**
     * The lambda's topic parameter shadows the outer one, so the handler receives whatever topic
     * the engine passes with each event.
     */
    @Throws(RequirementNotFound::class)
    protected fun require(topic: String, filter: String?, handler: (String, Event) -> Unit) {
        require(topic, filter, Engine.Callback { topic, event -> handler(topic, event) })
    }

    protected fun optional(topic: String, filter: String?, handler: (String, Event) -> Unit): Boolean {
        return optional(topic, filter, Engine.Callback { topic, event -> handler(topic, event) })
    }

    protected fun subscribe(topic: String, filter: String?, handler: (String, Event) -> Unit) {
        subscribe(topic, filter, Engine.Callback { topic, event -> handler(topic, event) })
    }

    @Throws(RequirementNotFound::class)
    protected fun require(topic: String, handler: (String, Event) -> Unit) {
        require(topic, null, handler)
    }

    protected fun optional(topic: String, handler: (String, Event) -> Unit): Boolean {
        return optional(topic, null, handler)
    }

    protected fun subscribe(topic: String, handler: (String, Event) -> Unit) {
        subscribe(topic, null, handler)
    }
}
