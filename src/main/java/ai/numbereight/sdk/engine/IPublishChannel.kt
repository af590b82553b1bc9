package ai.numbereight.sdk.engine

import ai.numbereight.sdk.common.exceptions.ChannelClosed
import ai.numbereight.sdk.types.event.Event

/**
 * Check isOpen before publish, because publish declares ChannelClosed. isActive lets a publisher
 * skip work when there are no listeners. Equality in Engine's implementation is by the getUuid
 * bytes.
 */
interface IPublishChannel {

    /**
     * Uuid accessor
     *
     * @return uuid
     */
    fun getUuid(): ByteArray
    /**
     * Topic accessor
     *
     * @return topic
     */
    fun getTopic(): String
    /**
     * Fully-qualified path accessor
     *
     * @return path
     */
    fun getPath(): String
    /**
     * Returns `true` if a [PublishChannel] is still open otherwise `false` .
     *
     * Do not publish on a closed channel.
     *
     * @return true if open, else false.
     */
    fun isOpen(): Boolean
    /**
     * Id accessor
     *
     * @return id
     */
    fun getId(): Int
    /**
     * Returns `true` if there is one or more listeners, otherwise `false`.
     *
     * @return `true` if there is one or more listeners, otherwise `false`.
     */
    fun isActive(): Boolean

    /**
     * Publish the given event on this [PublishChannel].
     *
     * @param event An [Event] to publish
     */
    @Throws(ChannelClosed::class)
    fun publish(event: Event?)

    /**
     * Close this publish channel. The engine closes any open channels when shutting down
     * inference and for external channels any listeners on this channel will be automatically
     * unsubscribed, and any subscriptions onto this channel will fail.
     */
    fun close()
}
