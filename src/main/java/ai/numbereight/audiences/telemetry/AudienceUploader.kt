/*
 * Turns a UsageReport into the JSON body for reporting. The body holds the app's package name
 * under app_id and, under data, one object per day with its date, uuid and an audiences array.
 */
package ai.numbereight.audiences.telemetry

import ai.numbereight.sdk.NumberEight

import org.json.JSONArray
import org.json.JSONObject

internal class AudienceUploader(private val apiToken: NumberEight.APIToken) {

    /**
     * Each AudiencesUsage becomes an object with id, requests and age_days, so ageDays is renamed
     * in the JSON.
     */
    suspend fun buildPayload(report: UsageReport): JSONObject {
        return JSONObject().apply {
            put("app_id", apiToken.context.packageName)
            put("data", JSONArray(report.reports.map { dayReport ->
                JSONObject(mapOf(
                    "date" to dayReport.date,
                    "uuid" to dayReport.uuid,
                    "audiences" to JSONArray(dayReport.audiences.map { audience ->
                        JSONObject(mapOf(
                            "id" to audience.id,
                            "requests" to audience.requests,
                            "age_days" to audience.ageDays
                        ))
                    })
                ))
            }))
        }
    }
}
