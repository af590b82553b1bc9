package ai.numbereight.sdk.engine

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.NamedLooper
import ai.numbereight.sdk.common.QoSLevel
import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.common.exceptions.QoSError
import ai.numbereight.sdk.types.event.Event

import android.os.SystemClock

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * @suppress
 *
 * Singleton class which creates the core inference engine at runtime.
 *
 * External APIs:
 * - add_group
 * - remove_group
 * - start_inference
 * - stop_inference
 * - publish
 * - subscribe
 * - get
 * - request
 */
class Engine private constructor(): IEngine {
    /**
     * Set and used by native code. create() must have run before any other external method on this
     * instance.
     */
    private var mNativeHandle: Long = 0 // Handle to hold C++ object

    companion object {
        /**
         * Wall-clock milliseconds when the companion was first initialised.
         */
        val initTime: Long

        val deviceBootTime: Long

        /**
         * @suppress
         */
        init {
            // This runs first, so it precedes every external call made through this class.
            NumberEight.load()
            initTime = System.currentTimeMillis()
            // Estimated wall-clock time of device boot, for example 1,000,000 ms now minus 400,000
            // ms since boot gives 600,000. It is computed once, so later wall-clock changes do not
            // update it.
            deviceBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        }

        @Deprecated(
            "Engine.VERSION has been deprecated",
            ReplaceWith("NumberEight.VERSION")
        )
        @JvmStatic
        external fun getVERSION(): String?

        /**
         * Get the instance of [Engine] available for this application.
         *
         * @return The instance of [Engine]
         */
        @JvmStatic
        val instance: Engine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lazy ensures concurrent first callers share one Engine, so create()
            // runs only once.
            Engine()
        }
    }

    /**
     * Blocks the constructing thread until create() has run on the shared looper thread. Must not
     * run on that looper thread itself, or the posted block could never execute while this thread
     * waits.
     */
    init {
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        // The lock is held before posting, and await releases it. This means the posted block
        // cannot signal before this thread is waiting, so the signal is never lost.
        lock.withLock {
            NamedLooper.core().also {
                // On Java's 1 to 10 scale, priority 2 is below normal (5).
                it.thread.priority = 2
                it.handler.apply {
                    post {
                        lock.withLock {
                            create()
                            condition.signal()
                        }
                    }
                }
            }
            // Block until the create/init has been called on the handler.
            // This is so that all native calls find an object instance.
            condition.await()
        }
    }

    /**
     * Calls destroy on deallocation
     */
    protected fun finalize() {
        // The instance stays referenced by the companion's lazy, so this runs only once that
        // reference is gone.
        destroy()
    }

    // MARK: Engine
    private external fun create()
    private external fun destroy()

    override external fun addGroup(groupName: String, topics: List<String>)
    override external fun removeGroup(groupName: String)

    override external fun startInference()
    override external fun stopInference()

    /**
     * Registers or retrieves a [PublishChannel] to publish [Event]s on
     *
     * @param topic [Topic] to register
     * @return A [PublishChannel] that allows publishing
     */
    override external fun registerPublisher(topic: String): PublishChannel

    /**
     * Registers or retrieves a [PublishChannel] to publish [Event]s on & uses an [EventHandler]
     * to manage the Publish Channels lifecycle
     *
     * @param topic [Topic] to register
     * @param eventHandler An [EventHandler] to control lifecycle of a Publish Channel
     * @return A [PublishChannel] that allows publishing
     */
    override external fun registerPublisher(
        topic: String,
        eventHandler: EventHandler
    ): PublishChannel

    override external fun publisherExists(topic: String): Boolean
    override external operator fun get(topic: String?, filter: String?): Event
    /**
     * Shorthand for get with a null filter.
     */
    override operator fun get(topic: String): Event {
        return get(topic, null)
    }
    override external fun subscribe(topic: String, filter: String?,
                                      qos: QoSLevel?, qosCallback: QoSCallback?,
                                      callback: Callback): Subscription
    /**
     * The shorter overloads pass null for whatever filter and QoS arguments they omit.
     */
    override fun subscribe(topic: String, filter: String?, callback: Callback): Subscription {
        return subscribe(topic, filter, null, null, callback)
    }
    override fun subscribe(topic: String, callback: Callback): Subscription {
        return subscribe(topic, null, null, null, callback)
    }
    override external fun request(topic: String, filter: String?, callback: Callback): Boolean
    /**
     * Passes a null filter.
     */
    override fun request(topic: String, callback: Callback): Boolean {
        return request(topic, null, callback)
    }

    /**
     * Wraps a native channel through its own handle, separate from the engine's handle.
     */
    inner class PublishChannel: IPublishChannel {
        private var mNativeHandle: Long = 0 // Handle to hold C++ object
        protected fun finalize() {
            destroy()
        }

        // MARK: PublishChannel
        override external fun getUuid(): ByteArray
        override external fun getTopic(): String
        override external fun getPath(): String
        override external fun isOpen(): Boolean
        @Throws(ChannelClosed::class)
        external override fun close()
        external override fun getId(): Int
        external override fun isActive(): Boolean
        external override fun publish(event: Event?)
        private external fun destroy()

        /**
         * Hash and equality use the UUID bytes, so two wrappers for the same native channel are
         * equal and collapse in sets. Each call goes into native code.
         */
        override fun hashCode(): Int {
            return getUuid().contentHashCode()
        }

        override fun equals(other: Any?): Boolean {
            return if (other !is PublishChannel) {
                false
            } else {
                // contentEquals compares the array bytes, not array identity.
                this.getUuid() contentEquals other.getUuid()
            }
        }
    }

    /**
     * Like PublishChannel, this wraps a native object whose identity is its UUID.
     */
    inner class Subscription: ISubscription {
        private var mNativeHandle: Long = 0 // Handle to hold C++ object

        // MARK: Subscription
        protected fun finalize() {
            destroy()
        }

        external override fun getUuid(): ByteArray
        override external fun getTopic(): String
        external override fun cancel()
        private external fun destroy()

        /**
         * Kept consistent with equals: both use the UUID contents.
         */
        override fun hashCode(): Int {
            return getUuid().contentHashCode()
        }

        override fun equals(other: Any?): Boolean {
            return if (other !is Subscription) {
                false
            } else {
                this.getUuid() contentEquals other.getUuid()
            }
        }
    }

    /**
     * Implement this interface and call `publish` on the events intended to be published
     */
    interface EventHandler {
        /**
         * Called when a subscriber starts listening on the topic registered with an event handler
         *
         * Implement control for the underlying event generator here.
         */
        fun onStart()
        /**
         * Called when the last subscriber stops listening on the topic registered with an event handler
         *
         * Implement control for the underlying event generator here.
         */
        fun onStop()

        /**
         * Called when the engine wants to notify a QoS change
         *
         * @param qos The qos level set
         * @return [QoSError] if the request cannot be satisfied or [QoSError.NONE] if an error
         * has not occurred
         */
        fun onSetQoS(qos: QoSLevel): QoSError

        /**
         * Called when the data is requested on a topic for which there is a registered publisher.
         *
         * Seamless implementation adds existing data the channel, then passes in this callback.
         * At this point, you can provide new data
         */
        fun onRequest(callback: RequestCallback)
    }

    /**
     * Allows passing a function to receive the result of a (one-off) request
     */
    fun interface RequestCallback {
        /**
         * @param event The [Event] received as a result of a data request
         */
        fun call(event: Event)
    }

    /**
     * A RequestCallback whose call goes straight to native code. Its native object is released in
     * finalize.
     */
    private inner class NativeRequestCallback : RequestCallback {
        private var mNativeHandle: Long = 0 // Handle to hold C++ object
        protected fun finalize() {
            destroy()
        }

        // MARK: NativeRequestCallback
        external override fun call(event: Event)
        private external fun destroy()
    }

    /**
     * Allows passing a function to receive events on a topic
     */
    fun interface Callback {
        /**
         * @param topic The topic the event was received on
         * @param event The [Event] received
         */
        fun call(topic: String, event: Event)
    }

    /**
     * Allows passing a function to receive notifications about QoS status changes
     */
    fun interface QoSCallback {
        /**
         * @param topic The topic for which a violation occurred
         * @param error The [QoSError] error that has occurred
         */
        fun notifyQoSViolation(topic: String, error: QoSError)
    }
}
