package ai.numbereight.sdk.engine

/**
 * After cancel, the callback is no longer invoked for updates. In Engine's implementation, getUuid
 * is the identity used for equality.
 */
interface ISubscription {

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
     * Stop the call to the callback on [ISubscription] updates.
     */
    fun cancel()
}
