/*
 * Records the audiences the app was given into the local reporting database, one write per call.
 * Two switches gate each write: a per-day flag kept in shared preferences and the in-memory
 * enabled field. recordUsage refreshes the daily flag on the first call of a new UTC day, checks
 * both switches, then passes the memberships to InsertUsageRowsAction through dbHelper. The nested
 * data provider empties every reporting table when data removal is requested.
 */
package ai.numbereight.audiences.telemetry

import ai.numbereight.audiences.Membership
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class AudienceReporter(
    private val apiToken: NumberEight.APIToken,
    val uploader: AudienceUploader
) {

    val dbHelper = AudiencesDbHelper(apiToken.context)
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Marks an upload in progress; uploadUsageContinuation sets it back to false on every exit,
     * whether or not its steps succeed.
     */
    val uploading = AtomicBoolean(false)

    /**
     * When false, recordUsage logs and writes nothing, even on a day with reporting enabled.
     */
    var enabled = true

    internal companion object {
        init {
            AudienceDataProvider()
        }
    }

    internal fun recordUsage(memberships: Set<Membership>) {
        val now = Date()
        val nowDate = SimpleDateFormat("yyyy-MM-dd", Locale.UK).run {
            timeZone = TimeZone.getTimeZone("UTC")
            format(Date())
        }
        val preferences = apiToken.context.getSharedPreferences("ai.numbereight.audiences", Context.MODE_PRIVATE)
        val preferencesDate = preferences.getString("audiences_reporting_date", "1970-01-01")!!

        // Dates are zero-padded yyyy-MM-dd strings, so string order matches calendar order and
        // this branch runs once per UTC day; on first use the stored default sorts earliest, so it
        // also runs then.
        if (preferencesDate < nowDate) {
            val enabled = Random.nextFloat() <= 1f
            preferences.edit()
                .putBoolean("audiences_reporting_enabled", enabled)
                .putString("audiences_reporting_date", nowDate)
                .apply()
        }

        if (!preferences.getBoolean("audiences_reporting_enabled", false)) {
            Log.debug("AudienceReporter", "Not tracking audiences today. Skipping.")
        } else if (!enabled) {
            Log.debug("AudienceReporter", "Not running. Skipping.")
        } else {

            val date = SimpleDateFormat("yyyy-MM-dd", Locale.UK).run {
                timeZone = TimeZone.getTimeZone("UTC")
                format(now)
            }
            // Passing true for incrementCount adds one to the count of each given audience for
            // this date.
            dbHelper.runTransaction("Add AudienceUsageRow", InsertUsageRowsAction(memberships, date, true))
        }
    }

    private class AudienceDataProvider : NumberEight.DataProvider {

        override fun performDataRemoval(context: Context) {
            val helper = AudiencesDbHelper(context)
            val removalResult = helper.runTransaction("clearAllData", ClearTablesAction)
            if (!removalResult) {
                Log.warn("AudienceReporter", "Failed to clear all AudiencesReporter data")
            }
        }
    }
}
