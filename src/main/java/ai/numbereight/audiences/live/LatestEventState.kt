/*
 * Serialized most probable value of a topic, with its confidence.
 */
package ai.numbereight.audiences.live

internal data class LatestEventState(val value: String, val confidence: Double)
