/*
 * Uploads locally stored insight records to the `logs/insights` endpoint in batches of up to 100,
 * one session at a time, with backoff after failures. `uploadPendingSessions` checks a stored
 * next-upload time, then starts one coroutine per distinct session in `sessiondata`. Each
 * coroutine runs `uploadSession`, which uses `loadBatch` to read rows, cuts each batch at the next
 * state change, and sends it through `runWithBackoff`. Shared preferences hold two values across
 * calls: a backoff counter and the next allowed upload time. Both are updated as uploads succeed
 * or fail.
 */
package ai.numbereight.insights.logging

import ai.numbereight.insights.Insights
import ai.numbereight.insights.ext
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.platform.HTTPRequest
import ai.numbereight.sdk.platform.HTTPResponse
import ai.numbereight.sdk.platform.HTTPResponseCallback
import ai.numbereight.sdk.platform.NEHTTPMethod

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle

import java.util.Locale
import java.util.UUID

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds no in-memory state apart from `uploadJob`; the backoff counter and next-upload time are
 * read from and written to shared preferences each time they are used.
 */
internal class InsightsUploader(val context: Context, val dbHelper: InsightsDatabase) {

    /**
     * Holds (row id, parsed record) pairs starting at row `offset` of the session's
     * timestamp-ordered rows, plus the state object taken from the first readable row. `hasMore`
     * means rows exist past this batch.
     */
    class Batch(val parent: InsightsUploader, val session: String, var data: List<Pair<Int, JSONObject>>, val state: JSONObject?, val offset: Int, var hasMore: Boolean)

    /**
     * `timestamp` comes from the payload of the state-change event that ends the batch, or is null
     * when none was found.
     */
    class BatchPayload(val parent: InsightsUploader, val batch: Batch, val timestamp: String?) {
        /**
         * Drops the row ids and keeps only the record objects, in their original order.
         */
        fun toJsonArray(): JSONArray {
            return JSONArray(batch.data.map { it.second })
        }
    }

    /**
     * Looks up the preferences file again on every access instead of caching it.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("ai.numbereight.insights", Context.MODE_PRIVATE)

    /**
     * Sends one batch and stores the audiences from the reply; the two exception types let callers
     * tell a permanent rejection apart from other failed statuses.
     */
    suspend fun postLogs(session: JSONObject, data: JSONArray, state: JSONObject?, nextStateChange: String?) {
        val json = JSONObject()
        json.put("session", session)
        json.put("data", data)
        // A missing state becomes an empty object, and a missing next state change becomes JSON
        // null, so both keys are always present in the body.
        json.put("state", state ?: JSONObject())
        json.put("nextStateChange", nextStateChange ?: JSONObject.NULL)
        val request = HTTPRequest.newNERequest()
        request.method = NEHTTPMethod.POST
        request.setPath("logs/insights")
        request.setData(json.toString())
        request.setHeader("Content-Type", "application/json")
        // Turns the callback API into a suspend call: the response resumes the coroutine, and a
        // transport exception is rethrown at this point.
        val response: HTTPResponse = suspendCancellableCoroutine { continuation ->
            request.call(object : HTTPResponseCallback {
                override fun onResponse(httpResponse: HTTPResponse?) {
                    continuation.resume(httpResponse!!)
                }

                override fun onException(e: Exception?) {
                    continuation.resumeWithException(e!!)
                }

            })
        }
        // Checked before `ok()`, so an unacceptable status raises `PermanentRejectException`
        // rather than `CodedException`.
        if (response.unacceptable()) {
            throw PermanentRejectException(response.getStatusCode(), response.getData())
        }

        if (!response.ok()) {
            throw CodedException(response.getStatusCode(), response.getData())
        }

        // Parse failures here are only logged, so a successful upload never fails because of a bad
        // response body.
        try {
            val responseJson = JSONTokener(response.getData()).nextValue() as JSONObject
            val audiences = responseJson.optJSONArray("audiences")
            // A session without `device_id` yields null, which then takes part in the comparison
            // below.
            val deviceId = try {
                session.getString("device_id")
            } catch (e: JSONException) {
                null
            }
            // Audiences are applied only when the uploaded session's device id equals the current
            // config's, so uploads from an earlier identity can't overwrite current memberships.
            if(deviceId != Insights.config?.deviceId){
                Log.debug("InsightsUploader", "Device ID of upload does not match the current device ID, this is an old session, so ignoring audiences.")
            } else if (audiences != null) {
                Insights.ext.audienceMemberships = audiences
            }
        } catch (e: Exception) {
            Log.error("InsightsUploader", "Unable to parse insights response", Bundle(), e)
        }
    }

    /**
     * The running upload; later calls join it first, so uploads do not overlap.
     */
    private var uploadJob: Job? = null;

    /**
     * Converts the stored failure count n into 2^(n-1) seconds, in nanoseconds; for example, n = 3
     * gives 4e9 ns (4 s), and n = 0 means no delay.
     */
    fun getBackoffDelay(): Long {
        val backoffSeconds = preferences.getLong("uploader/current_uploader_backoff_time", 0)
        if (backoffSeconds == 0L) {
            return 0
        }
        return (Math.pow(2.0, (backoffSeconds - 1).toDouble()) * 1e9).toLong()
    }

    /**
     * Stored in `System.nanoTime()` units, the same clock that `uploadPendingSessions` compares
     * against.
     */
    private fun setNextUploadTime(nextTime: Long) {
        preferences.edit().putLong("uploader/current_next_upload_time", nextTime).apply()
    }

    /**
     * Sends an empty upload with a `Check-Only` header under a fresh random session id, and throws
     * `CodedException` on any non-ok status; it neither reads nor changes local data.
     */
    suspend fun checkConnection(deviceData: InsightsLogger.DeviceData){


        val checkUUID = UUID.randomUUID().toString().toUpperCase(Locale.ROOT)
        val session = JSONObject()
        session.put("session_id", checkUUID)
        session.put("version", "3.12.1")
        session.put("core_version", "3.12.1")
        session.put("os", "Android v${Build.VERSION.SDK_INT}");
        deviceData.deviceId?.let { id -> session.put("device_id", id) }

        val json = JSONObject()
        json.put("session", session)
        json.put("data", JSONArray())
        json.put("state", JSONObject())
        json.put("nextStateChange", JSONObject.NULL)
        val request = HTTPRequest.newNERequest()
        request.method = NEHTTPMethod.POST
        request.setPath("logs/insights")
        request.setData(json.toString())
        request.setHeader("Content-Type", "application/json")
        // Both `unacceptable` and other failed statuses end up in the single `ok()` check below.
        request.setHeader("Check-Only", "1")
        val response: HTTPResponse = suspendCancellableCoroutine { continuation ->
            request.call(object : HTTPResponseCallback {
                override fun onResponse(httpResponse: HTTPResponse?) {
                    continuation.resume(httpResponse!!)
                }

                override fun onException(e: Exception?) {
                    continuation.resumeWithException(e!!)
                }

            })
        }

        if (!response.ok()) {
            throw CodedException(response.getStatusCode(), response.getData())
        }
    }

    /**
     * Reads up to 100 parseable rows of `session` starting at row offset `i`, deleting unparseable
     * rows on the way. Returns null if no rows were read or the deletion failed.
     */
    fun loadBatch(db: SQLiteDatabase, session: String, i: Int): Batch? {
        Log.verbose("InsightsUploader", "Loading a batch for session.", Bundle().apply { putString("session", session) })
        val d = ArrayList<Pair<Int, JSONObject>>()
        var containsMore: Boolean
        var state: JSONObject? = null
        var failedWhileLoading = false
        var size = 0
        // Ids of rows whose data is not valid JSON, gathered during one query pass.
        val x = ArrayList<Int>()
        do {
            containsMore = false
            // Asks for one row more than still fits (101 - d.size), so a 101st valid row shows
            // that more data exists; the offset skips rows already kept.
            db.rawQuery("""
            SELECT id, data, state FROM sessiondata
            WHERE session = ?
            ORDER BY timestamp ASC
            LIMIT ? OFFSET ?""",
                    arrayOf(session, (101 - d.size).toString(), (i + d.size).toString()))
                    .use { cursor ->
                        while (cursor.moveToNext()) {
                            val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                            val dataString = cursor.getString(cursor.getColumnIndexOrThrow("data"))
                            try {
                                val data = JSONObject(dataString)
                                // `size` counts every valid row over all passes, including the
                                // 101st that is not kept.
                                size += 1
                                if (d.size != 100) {
                                    d.add(Pair(id, data))
                                    // The batch's state comes from the first valid row only; a row
                                    // with an unreadable state leaves it null, so the next row is
                                    // tried.
                                    if (state == null) {
                                        val stateString = cursor.getString(cursor.getColumnIndexOrThrow("state"))
                                        try {
                                            state = JSONObject(stateString)
                                        } catch (je: JSONException) {
                                            Log.warn("InsightsUploader", "Failed to read state object from sessiondata", Bundle(), je)
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                Log.warn("InsightsUploader", "Failed to read data object from sessiondata", Bundle(), e)
                                x.add(id)
                            }

                            // Set for any row returned, valid or not, so the loop runs again after
                            // bad rows are removed and the offset lines up with the rows that
                            // remain.
                            containsMore = true
                        }
                    }
            if (x.size > 0) {
                Log.verbose("InsightsUploader", "Erasing bad records from session.", Bundle().apply {
                    putInt("count", x.size)
                    putString("session", session)
                })
                // The bad rows are deleted before the next query, so re-querying from offset `i +
                // d.size` does not return them again.
                if (!dbHelper.runInTransaction("erase", SessionDataDeleter(x))) {
                    Log.warn("InsightsUploader", "Encountered an error while removing bad ids.")
                    failedWhileLoading = true
                }
                x.clear()
            }
        } while (d.size < 100 && containsMore && !failedWhileLoading)

        // A failed deletion drops the whole batch, not just part of it.
        return if (d.size == 0 || failedWhileLoading) {
            null
        } else {
            // Example: 101 valid rows give d.size = 100 and size = 101, so `hasMore` is true;
            // exactly 100 rows give false.
            val hasMoreRows = d.size == 100 && size > 100
            Batch(this, session, d, state, i, hasMoreRows)
        }
    }

    /**
     * Never rethrows: on success it resets the failure count, and on failure it raises the count
     * (up to a cap), then suspends for the new delay before returning.
     */
    suspend fun runWithBackoff(taskName: String, task: suspend () -> Unit) {
        try {
            task()
            preferences.edit().putLong("uploader/current_uploader_backoff_time", 0).apply()
        } catch (e: Exception) {
            // Example: a stored count of 11 becomes 12 (2^11 = 2048 s, within the hour) and is
            // saved; from 12, the next value 13 (4096 s) is over the cap and is not saved, so the
            // delay stops growing at 2048 s.
            val backoffTime = preferences.getLong("uploader/current_uploader_backoff_time", 0) + 1

            // 1 hour upper limit
            if(Math.pow(2.0, (backoffTime - 1).toDouble()) * 1e9 > (60 * 60 * 1e9)){
                Log.debug("InsightsUploader", "Failed an upload, but already at maximum backoff. Doing nothing.", Bundle().apply { putLong("backoff", (60 * 60 * 1e9).toLong()) })
            } else {
                Log.debug("InsightsUploader", "Failed an upload, increasing backoff.")
                preferences.edit().putLong("uploader/current_uploader_backoff_time", backoffTime).apply()
            }

            // Read back from preferences, so when the cap applies this is the existing delay, not
            // a larger one.
            val delayTime = getBackoffDelay()
            Log.warn("InsightsUploader", "Task failed this time. Waiting before next attempt.", Bundle().apply {
                putString("taskname", taskName)
                putInt("seconds", ceil(delayTime / 1e9).toInt())
            }, e)
            // delay() takes milliseconds; the backoff is in nanoseconds.
            delay(delayTime / 1_000_000)
        }
    }

    /**
     * Uploads one session's rows batch by batch. Each pass loads from offset 0, so a pass only
     * reaches new rows if earlier ones are gone by then. It stops when nothing is left, after one
     * batch if `sessionOver`, or once `failed` is set.
     */
    suspend fun uploadSession(database: SQLiteDatabase, session: String, sessionName: String?, sessionOver: Boolean) {
        Log.verbose("InsightsUploader", "Preparing data for session.", Bundle().apply { putString("session", session) })
        val totalCount = Ref.IntRef()
        val failed = Ref.BooleanRef()

        // A session without a metadata row throws `NoSuchElementException`, which
        // `uploadPendingSessions` handles by erasing the session.
        val sessionMetaData = database.query("sessionmeta", arrayOf("metadata"), "session = ?", arrayOf(session), null, null, null).use { result ->
            if (!result.moveToFirst()) {
                throw NoSuchElementException("There is no metadata for session $session")
            }

            val metadataString = result.getString(result.getColumnIndexOrThrow("metadata"))

            JSONObject(metadataString)
        }

        do {
            Log.verbose("InsightsUploader", "Loading batch for session.", Bundle().apply { putString("session", session) })
            val isCurrentSession = sessionName == session
            val loadedBatch = loadBatch(database, session, 0)
            var nextStateChange: JSONObject? = null
            var batchEmpty = loadedBatch == null
            if (loadedBatch != null) {
                // Looks ahead through the batches that follow until one contains a lifecycle "end"
                // or a "glimpse" event; that event ends the current upload and supplies its
                // timestamp.
                var currentLookahead: Batch? = loadedBatch
                while (true) {
                    // Stops at a found event, at an unloadable batch, or once no rows remain.
                    if (nextStateChange != null || currentLookahead == null || !currentLookahead.hasMore) {
                        break
                    }
                    val nextBatch = loadBatch(database, currentLookahead.session, currentLookahead.offset + currentLookahead.data.size)
                    currentLookahead = nextBatch
                    if (nextBatch != null) {
                        val stateChangeInNextBatch = nextBatch.data.find {
                            (it.second.optString("type") == "lifecycle" && it.second.optJSONObject("payload")?.optString("id") == "end") ||
                                    it.second.optString("type") == "glimpse"
                        }
                        if (stateChangeInNextBatch == null) {
                            continue
                        }

                        nextStateChange = stateChangeInNextBatch.second
                    }
                }

                // With no later state change, the live session is trimmed to its last glimpse,
                // while a finished session sends the batch as it is.
                if (nextStateChange == null) {
                    if (isCurrentSession) {
                        // Example: types [a, glimpse, b, glimpse, c] give index 3, so a, glimpse
                        // and b are sent, and the glimpse at index 3 becomes the next state
                        // change.
                        val lastGlimpseIndex = loadedBatch.data.map { it.second.optString("type") }.lastIndexOf("glimpse")
                        if (lastGlimpseIndex == 0) {
                            // The batch starts with its last glimpse, so nothing is uploaded yet
                            batchEmpty = true
                        } else if (lastGlimpseIndex > 0) {
                            nextStateChange = loadedBatch.data[lastGlimpseIndex].second
                            if (lastGlimpseIndex < loadedBatch.data.size) {
                                // The cut rows remain stored, so marking `hasMore` records that
                                // data is left after this batch.
                                loadedBatch.data = loadedBatch.data.take(lastGlimpseIndex)
                                loadedBatch.hasMore = true
                            }
                        }
                    } else {
                        Log.verbose("InsightsUploader", "No next state change, but session is over. Uploading all remaining rows.")
                    }
                }
            }

            // Null ends the loop: either no rows were found, or only the live session's last
            // glimpse is at the front.
            val nextBatchToUpload = if (loadedBatch == null || batchEmpty) {
                null
            } else {
                // Uses `getString`, so a state-change payload without `timestamp` throws a
                // `JSONException` here, which ends this session's upload.
                BatchPayload(this, loadedBatch, nextStateChange?.optJSONObject("payload")?.getString("timestamp"))
            }

            if (nextBatchToUpload == null) {
                if (totalCount.element == 0) {
                    Log.verbose("InsightsUploader", "Nothing to upload for session.", Bundle().apply { putString("session", session) })
                }
                break
            }

            Log.verbose("InsightsUploader", "Sending batch of size for session. Sending records.", Bundle().apply {
                putInt("currentBatchSize", 100)
                putString("session", session)
                putInt("size", nextBatchToUpload.batch.data.size)
            })

            // Any failure is absorbed by `runWithBackoff`, so the loop continues unless `failed`
            // is set; `totalCount` is passed so the task can see the upload index.
            runWithBackoff("Upload ${totalCount.element} of session ${session}", UploadedRecordEraser(this, sessionMetaData, nextBatchToUpload, failed, totalCount)::run)
            // Counts attempts, not confirmed uploads, since failures do not throw here.
            totalCount.element += 1;
        } while (!(sessionOver || failed.element))
        Log.debug("InsightsUploader", "Data sent for session.", Bundle().apply {
            putString("session", session)
            putInt("totalUploads", totalCount.element)
        })
    }

    /**
     * Returns the sessions whose upload finished without an exception; the list is empty if the
     * call is still inside the wait window.
     */
    suspend fun uploadPendingSessions(sessionName: String?, sessionOver: Boolean): List<String>{

        // Block until other uploads are finished
        uploadJob?.join()

        val uploadedSessions = ArrayList<String>()

        // Monotonic nanoseconds; intervals are compared by subtraction to match the stored value.
        val currentUploadTime = System.nanoTime()
        var nextUploadTime = preferences.getLong("uploader/current_next_upload_time", 0)


        // A stored time that has passed is replaced by now, so an old value cannot trigger several
        // uploads at once.
        if ((nextUploadTime - currentUploadTime) <= 0) {
            preferences.edit().putLong("uploader/current_next_upload_time", currentUploadTime).apply()
            nextUploadTime = currentUploadTime
        } else if ((nextUploadTime - currentUploadTime) > (60 * 60 * 1e9)) {
            // Limits the wait to one hour ahead, so an out-of-range stored value cannot block
            // uploads for longer than that.
            nextUploadTime = currentUploadTime + (60 * 60 * 1e9).toLong()
            preferences.edit().putLong("uploader/current_next_upload_time", nextUploadTime).apply()
        }

        if (nextUploadTime > currentUploadTime) {
            Log.debug(
                    "InsightsUploader",
                    "Insights waiting before next upload.",
                    Bundle().apply { putInt("seconds", ceil((nextUploadTime - currentUploadTime) / 1e9).toInt()) }
            )
            return uploadedSessions
        }

        // A separate child `Job` lets this call cancel its own session coroutines afterwards
        // without cancelling the caller.
        val taskScope = CoroutineScope(coroutineContext + Job())
        val taskJobs = ArrayList<Job>()

        // Assigned before the join below, so a concurrent call that reaches `uploadJob?.join()`
        // waits for this run.
        uploadJob = taskScope.launch {
            try {
                val database = dbHelper.readableDatabase

                // A distinct query, so each session is uploaded by only one coroutine per run, and
                // all run concurrently on the shared database.
                database.query(true, "sessiondata", arrayOf("session"), null, null, null, null, null, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val session = cursor.getString(cursor.getColumnIndexOrThrow("session"))
                        taskJobs += taskScope.launch {
                            try {
                                uploadSession(database, session, sessionName, sessionOver)
                                // Collect uploaded sessions
                                uploadedSessions += session
                            } catch (e: NoSuchElementException) {
                                // Only the missing-metadata case erases data; any other error
                                // keeps the session for the next run.
                                Log.error("InsightsUploader", "Session was malformed, deleting", Bundle().apply { putString("session", session) }, e)
                                try {
                                    if (!dbHelper.runInTransaction("eraseSession", SessionEraser(session))) {
                                        Log.warn("InsightsUploader", "Failed to erase malformed session")
                                    }
                                } catch (e: Exception) {
                                    Log.error("InsightsUploader", "Failed to delete malformed session.", Bundle().apply { putString("session", session) }, e)
                                }
                            } catch (e: Exception) {
                                Log.error("InsightsUploader", "Upload failed this time for session.", Bundle().apply { putString("session", session) }, e)
                            }
                        }
                    }
                }

                // Waits until all sessions finish, so the `finally` below runs only after every
                // upload has stopped.
                taskJobs.joinAll()
            } catch (e: Exception) {
                Log.warn("InsightsUploader", "Upload failed", Bundle(), e)
            } finally {
                // Runs on success and failure alike; the next allowed time is the start time plus
                // the current backoff, which is the start time itself when the count is zero.
                setNextUploadTime(currentUploadTime + getBackoffDelay())
            }
        }

        // Wait for the upload to complete
        uploadJob?.join()
        // Cancel the task scope
        taskScope.cancel()

        // Filled by the session coroutines, all of which were joined before this point.
        return uploadedSessions
    }

}
