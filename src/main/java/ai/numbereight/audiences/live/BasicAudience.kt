/*
 * Data record tying an audience name and id to a topic, value and IAB list.
 */
package ai.numbereight.audiences.live

import ai.numbereight.audiences.IABAudience

internal data class BasicAudience(
        val name: String,
        val audienceId: String,
        val topic: String,
        val value: String,
        val iabIds: List<IABAudience>
)
