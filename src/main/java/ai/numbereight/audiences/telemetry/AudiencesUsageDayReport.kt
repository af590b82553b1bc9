/*
 * Groups one day's audience usages with the identifier stored for that day.
 */
package ai.numbereight.audiences.telemetry

internal data class AudiencesUsageDayReport(val date: String, val uuid: String, val audiences: MutableList<AudiencesUsage>) {
    init {
        audiences.size
    }
}
