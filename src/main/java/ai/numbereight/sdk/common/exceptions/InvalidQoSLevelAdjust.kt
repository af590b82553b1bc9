package ai.numbereight.sdk.common.exceptions

/**
 * Thrown by the native core when a QoS level is set to a value it rejects.
 */
class InvalidQoSLevelAdjust(message: String? = null) : Throwable(message)
