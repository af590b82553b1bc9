/*
 * Keeps the audience memberships as a JSON array in memory and mirrors it into private shared
 * preferences through the Insights context. Reads fall back to the stored copy when no in-memory
 * value is set.
 */
package ai.numbereight.insights

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import android.content.Context
import android.os.Bundle
import org.json.JSONArray

object AudiencesExtension {

    fun _initializeInsights(apiToken: NumberEight.APIToken, config: RecordingConfig) {
        Insights._initializeRecording(apiToken, config)
    }

    private var audienceMemberships_: JSONArray? = null

    var audienceMemberships: JSONArray?
        get() {
            if (audienceMemberships_ != null) {
                return audienceMemberships_
            }
            // Returns null while Insights has no context. When nothing is stored, the "[]" default
            // yields an empty array.
            return Insights.context?.let {
                val prefs = it.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                return try {
                    JSONArray(prefs.getString("memberships", "[]"))
                } catch (ex: Exception) {
                    Log.error(LOG_TAG, "Could not read cached Audience memberships", Bundle(), ex)
                    null
                }
            }
        }
        set(value) {
            Insights.context?.let {
                val prefs = it.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // A null value removes the key, so later reads give an empty array.
                prefs.edit().putString("memberships", value?.toString()).apply()
            }
            // Cached even without a context, so the value lasts only for the process.
            audienceMemberships_ = value
        }

    private const val LOG_TAG = "AudiencesExtension"
    private const val PREFS_NAME = "ai.numbereight.audiences"
}
