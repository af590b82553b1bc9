/*
 * Builds the payload for a usage report with the reporter's uploader. It then formats the current
 * time and cutoffDate as UTC yyyy-MM-dd strings and prunes the reporting tables through
 * PruneUsageRowsAction. Exceptions are logged as warnings rather than thrown, and the reporter's
 * uploading flag is cleared on every exit.
 */
package ai.numbereight.audiences.telemetry

import ai.numbereight.sdk.common.Log

import android.os.Bundle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Runs a continuation that will report usage and remove rows before [cutoffDate] exclusive.
 */
internal suspend fun uploadUsageContinuation(reporter: AudienceReporter, report: UsageReport, cutoffDate: Date) {
    try {
        reporter.uploader.buildPayload(report)
        Log.verbose("AudienceReporter", "Successfully uploaded usage counts.")

        val uploadedAt = reporter.run {
            SimpleDateFormat("yyyy-MM-dd", Locale.UK).run {
                timeZone = TimeZone.getTimeZone("UTC")
                format(Date())
            }
        }

        // Cutoff rows from database
        val cutoff = reporter.run {
            SimpleDateFormat("yyyy-MM-dd", Locale.UK).run {
                timeZone = TimeZone.getTimeZone("UTC")
                format(cutoffDate)
            }
        }

        // Reporting rows dated before the cutoff are deleted and earlier unstamped days receive
        // uploadedAt; a false result only logs a warning.
        val prune = reporter.dbHelper.runTransaction(
            "Clear rows for audiencereporting table",
            PruneUsageRowsAction(cutoff, uploadedAt)
        )
        if (!prune) {
            Log.warn("AudienceReporter", "Failed to clear rows after upload")
        }
    } catch (ex: Exception) {
        Log.warn("AudienceReporter", "Failed to upload pending usage counts this time.",
            Bundle(), ex)
    } finally {
        // Placing this in finally releases the flag even when building the payload or pruning
        // throws.
        reporter.uploading.set(false)
    }
}
