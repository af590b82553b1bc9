/*
 * One audience's request count and age in days within a day report.
 */
package ai.numbereight.audiences.telemetry

internal data class AudiencesUsage(
    val id: String,
    val requests: Int,
    val ageDays: Int
)
