package ai.numbereight.insights.logging

import ai.numbereight.sdk.common.Log
import android.os.Bundle
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class UploadedRecordEraser(
    private val uploader: InsightsUploader,
    private val payload: JSONObject,
    private val batch: InsightsUploader.BatchPayload,
    private val failed: Ref.BooleanRef,
    private val batchIndex: Ref.IntRef
) {

    /**
     * Only a permanent rejection is caught, and its rows are still erased. Any other upload
     * exception propagates before erasing, so those rows stay stored.
     */
    suspend fun run() {
        try {
            uploader.postLogs(
                payload = payload,
                records = batch.toJsonArray(),
                metaData = batch.batch.metadata,
                sendTime = batch.timestamp
            )
        } catch (ex: PermanentRejectException) {
            Log.error(
                tag = "InsightsUploader",
                message = "The server permanently rejected the insights upload.",
                values = Bundle().apply {
                    putInt("code", ex.code)
                    putString("message", ex.message)
                }
            )
            // Intentionally leaves failed as not true so that we bin data
        }

        // Erase the uploaded rows, this keeps us under 5k rows
        val rows = batch.batch.records
        Log.verbose(
            tag = "InsightsUploader",
            message = "Erasing uploaded records from session.",
            values = Bundle().apply {
                putInt("size", rows.size)
                putString("session", batch.batch.sessionId)
            }
        )
        // Only the first element of each record pair is passed to the deleter.
        val erased = batch.uploader.dbHelper.runInTransaction("erase", SessionDataDeleter(
            records = rows.map { it.first }
        ))
        // An erase failure is reported through the shared ref, so the caller sees failure for the
        // whole run.
        if (!erased) {
            Log.warn(
                tag = "InsightsUploader",
                message = "Failed to erase rows after upload on batch with error.",
                values = Bundle().apply {
                    // Reads the index when the warning is logged, so it shows the caller's current
                    // value.
                    putInt("batch", batchIndex.element)
                }
            )
            failed.element = true
        }
    }
}
