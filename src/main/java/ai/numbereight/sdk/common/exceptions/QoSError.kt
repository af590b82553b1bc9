package ai.numbereight.sdk.common.exceptions

/**
 * The outcome of a QoS request; NONE when it can be met.
 */
enum class QoSError {
    NONE
}
