package ai.numbereight.sdk.types.event

import ai.numbereight.sdk.types.NEType
import java.util.Date

/**
 * A hypothesis of a topic's state: its possible values, most probable first.
 */
interface IGlimpse<ValueType : NEType> {
    val mostProbable: ValueType

    val possibilities: List<Glimpse.ValuePair<ValueType>>

    val mostProbableConfidence: Double

    val topic: String?

    val createdAt: Date?

    val sensorUptime: Double

    fun serialize(): String

    override fun toString(): String
}
