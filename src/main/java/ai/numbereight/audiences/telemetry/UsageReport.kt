/*
 * Collects day reports, at most one per date when they are added through getOrCreateReport.
 */
package ai.numbereight.audiences.telemetry

internal class UsageReport(val reports: MutableList<AudiencesUsageDayReport>) {

    constructor() : this(ArrayList())

    val reportCount: Int get() = reports.size

    /**
     * If the date already exists, that report is returned and the uuid argument is ignored.
     */
    fun getOrCreateReport(date: String, uuid: String): AudiencesUsageDayReport =
        reports.firstOrNull { it.date == date } ?: AudiencesUsageDayReport(date, uuid, ArrayList()).also {
            reports.add(it)
        }
}
