/*
 * Subscribes to context topics, keeps the latest most probable value for each topic, and records
 * which audiences currently match into the liveness database. Each glimpse updates latestStates
 * under its lock, then tests every context category's regex against the stored value for that
 * category's topic. Matching audience ids are written with the current UTC date in one
 * transaction. Nothing is subscribed or recorded while started is false.
 */
package ai.numbereight.audiences.live

import ai.numbereight.insights.RecordingConfig
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.Parameters
import ai.numbereight.sdk.types.NEType
import ai.numbereight.sdk.types.event.Glimpse

import android.content.ContentValues
import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

internal class LiveAudienceTracker(context: Context) {
    companion object {
        /**
         * Fixed filters for eight topics, then RecordingConfig filters, which override any of
         * those eight on a shared key because later entries win in plus.
         */
        internal val defaultParameters: Map<String, Parameters> = mapOf(
                "network/connection_performance" to Parameters.withFilter("hyst:3s|uniq"),
                "devices/audio/headphones" to Parameters.SENSITIVITY_REAL_TIME,
                "devices/audio/headphones/wired" to Parameters.SENSITIVITY_REAL_TIME,
                "devices/audio/headphones/bluetooth" to Parameters.SENSITIVITY_REAL_TIME,
                "motion/user_movement" to Parameters.withFilter("movavg:10s|uniq"),
                "lock_status" to Parameters.SENSITIVITY_REAL_TIME,
                "motion/device_movement" to Parameters.withFilter("movavg:10s|uniq"),
                "volume/level/category" to Parameters.withFilter("uniq")
        ) + RecordingConfig().filters.mapValues { Parameters.withFilter(it.value) }
    }

    var started = false
    var audiences = mapOf<String, Parameters>()
    /**
     * Only read or written inside synchronized(latestStates).
     */
    val latestStates = TreeMap<String, LatestEventState>()
    val numberEight = NumberEight()
    val database = LivenessDatabase(context)

    fun subscribeAll(topics: Map<String, Parameters>) {
        if (!started) {
            return
        }

        topics.forEach { entry ->
            numberEight.subscribeTo<NEType>(entry.key, entry.value) { glimpse ->
                onGlimpse(entry.key, glimpse)
            }
        }
    }

    private fun onGlimpse(topic: String, glimpse: Glimpse<NEType>) {
        val matchingAudienceIds = synchronized(latestStates) {
            latestStates[topic] = LatestEventState(glimpse.mostProbable.serialize(),
                    glimpse.mostProbableConfidence)

            val matchingAudienceIds = mutableSetOf<String>()
            ContextCategories.categories.forEach { category ->
                val latestState = latestStates[category.topic] ?: return@forEach
                // Regex.matches needs the whole value to match, so a category value of walking
                // does not match walking_fast.
                if (category.value.toRegex().matches(latestState.value)) {
                    matchingAudienceIds.add(category.audienceId)
                }
            }

            matchingAudienceIds
        }

        val currentTime = Date()
        // Checked after the lock is released, so the latest state above is stored even when
        // started is false.
        if (matchingAudienceIds.isEmpty() || !started) {
            return
        }

        val dateParser = SimpleDateFormat("yyyy-MM-dd", Locale.UK).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val date = dateParser.format(currentTime)

        // The temporary table lets one INSERT OR REPLACE give every matched id the same date;
        // since audience_id is the primary key, an audience seen before keeps a single row with
        // its date moved to today.
        database.runTransaction("Update or Insert Live Audiences") { db ->
            db.execSQL("""
                CREATE TEMPORARY TABLE IF NOT EXISTS observations_temp (
                    audience_id TEXT
                )
            """)

            matchingAudienceIds.forEach { audienceId ->
                val values = ContentValues().apply {
                    put("audience_id", audienceId)
                }
                db.insert("observations_temp", null, values)
            }

            db.execSQL("""
                    INSERT OR REPLACE INTO observations 
                        (audience_id, last_observation) 
                        SELECT audience_id, ?1 FROM observations_temp
            """, arrayOf(date))

            // Dropped inside the transaction so the next glimpse starts from an empty temporary
            // table.
            db.execSQL("DROP TABLE observations_temp")
        }
    }

}
