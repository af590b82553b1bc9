package ai.numbereight.sdk.common.exceptions

/**
 * Thrown by the native core when a sensor publishes on, or reads, a closed channel.
 */
class ChannelClosed(message: String? = null) : Exception(message)
