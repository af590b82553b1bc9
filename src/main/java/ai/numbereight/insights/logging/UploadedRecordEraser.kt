/*
 * Uploads one batch of session rows, then deletes those rows from the local database and records a
 * failed deletion in a flag shared with the caller.
 */
package ai.numbereight.insights.logging

import ai.numbereight.sdk.common.Log
import android.os.Bundle
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class UploadedRecordEraser(
    private val uploader: InsightsUploader,
    private val payload: JSONObject,
    private val batch: InsightsUploader.BatchPayload,
    private val failed: Ref.BooleanRef,
    private val batchIndex: Ref.IntRef
) {

    suspend fun run() {
        // Exceptions from postLogs other than PermanentRejectException propagate out of run,
        // skipping the deletion and leaving the rows in the database.
        try {
            uploader.postLogs(
                session = payload,
                data = batch.toJsonArray(),
                state = batch.batch.state,
                nextStateChange = batch.timestamp
            )
        } catch (ex: PermanentRejectException) {
            Log.error(
                tag = "InsightsUploader",
                msg = "The server permanently rejected the insights upload.",
                meta = Bundle().apply {
                    putInt("code", ex.code)
                    putString("message", ex.message)
                }
            )
            // Intentionally leaves failed as not true so that we bin data
        }

        // Erase the uploaded rows, this keeps us under 5k rows
        val rows = batch.batch.data
        Log.verbose(
            tag = "InsightsUploader",
            msg = "Erasing uploaded records from session.",
            meta = Bundle().apply {
                putInt("size", rows.size)
                putString("session", batch.batch.session)
            }
        )
        // Rows are deleted by the first element of each entry; a false result sets failed for the
        // caller, and batchIndex is used only to label the warning.
        val erased = batch.parent.dbHelper.runInTransaction("erase", SessionDataDeleter(
            ids = rows.map { it.first }
        ))
        if (!erased) {
            Log.warn(
                tag = "InsightsUploader",
                msg = "Failed to erase rows after upload on batch with error.",
                meta = Bundle().apply {
                    putInt("batch", batchIndex.element)
                }
            )
            failed.element = true
        }
    }
}
