/*
 * Records session logs into a local SQLite database. start opens a session right away and, once
 * InsightsAvailabilityCheck reports success, subscribes to the configured engine topics and starts
 * a 15-second heartbeat timer; stop tears these down and writes an end marker. Each event, marker
 * and process foreground or background change becomes one sessiondata row holding a JSON entry and
 * a snapshot of the EventJsonSerializer state. The session id and last heartbeat are kept in
 * shared preferences, so the next start can close a session that never reached stop. start, stop
 * and the check's callback coordinate through lock, starting and session.
 */
package ai.numbereight.insights.logging

import ai.numbereight.insights.RecordingConfig
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.engine.Engine
import ai.numbereight.sdk.engine.Engine.Subscription
import ai.numbereight.sdk.types.event.Event
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.Locale
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Observes the process lifecycle only between start and stop.
 */
internal class InsightsLogger(
        private val apiToken: NumberEight.APIToken,
        private val engine: Engine
) : LifecycleObserver {

    private val database = InsightsDatabase(apiToken.context)
    /**
     * Looked up again on every access rather than stored.
     */
    private val preferences get() = apiToken.context.getSharedPreferences("ai.numbereight.insights", Context.MODE_PRIVATE)

    /**
     * Non-null only after a successful check and until stop cancels it.
     */
    private var timer: Timer? = null
    /**
     * Set by start before the check completes, and cleared by endSession or a failed check; the
     * log methods refuse to write while it is null.
     */
    var session: String? = null
    val queue = ArrayList<Job>()

    /**
     * Copied from config.mostProbableOnly on success; when true, logEvent writes at most one value
     * per event.
     */
    private var singleValue = false
    var writer: InsightsUploader? = null
    /**
     * Accumulates events through putEvent; its entries are serialized into the state column of
     * every row, always under a lock on entries.
     */
    private val stateTracker = EventJsonSerializer(singleValue)
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Filled on a successful check and emptied by stop; while it is non-empty, isActive stays
     * true.
     */
    private val subscriptions = ArrayList<Subscription>()

    private val lock = Any()
    /**
     * True from start until the check's callback runs or stop is called, so a second start is
     * ignored while the check is pending.
     */
    private var starting = false
    /**
     * Active while the availability check is pending, while the heartbeat timer runs or while any
     * subscription exists.
     */
    val isActive get() = synchronized(lock) { starting || timer != null || subscriptions.isNotEmpty() }

    /**
     * Does nothing if already active. Otherwise it opens the session and writes its start marker
     * immediately, then launches the check; the writer, subscriptions and timer are installed only
     * if the check succeeds and no stop came in between. callback receives that combined result
     * and the check's error.
     */
    fun start(config: RecordingConfig, callback: ((Boolean, Exception?) -> Unit)?) {
        synchronized(lock) {
            // isActive takes lock again; Java monitors are reentrant, so the nested acquire does
            // not block.
            if (isActive) {
                return
            }
            starting = true

            val writer = InsightsUploader(apiToken.context, database)
            val deviceData = DeviceData(apiToken.context.packageName, config.deviceId)
            val session = startSession(deviceData)
            this.session = session

            // Lifecycle registries expect observers to be added on the main thread, so the change
            // is posted there.
            Handler(Looper.getMainLooper()).post {
                addLifecycleObserver(this)
            }

            // The callback takes lock itself, so it can only proceed once this synchronized block
            // has finished.
            GlobalScope.launch(block = InsightsAvailabilityCheck(writer, deviceData) { success, error ->
                synchronized(lock) {
                    // stop clears the session, so a changed session means logging was stopped
                    // while the check was pending.
                    val stopped = this.session != session
                    // Example: start with session A, then stop clears session to null, then a new
                    // start sets B; when A's check returns, B differs from A, so nothing is
                    // installed and the callback reports false.
                    if (success && !stopped) {
                        this.writer = writer
                        singleValue = config.mostProbableOnly
                        stateTracker.singleValue = config.mostProbableOnly
                        subscriptions.addAll(subscribeTopics(this, config))
                        val timer = Timer("InsightsHeartbeat", true)
                        // The first heartbeat tick runs immediately and then every 15000 ms, on a
                        // daemon timer thread.
                        timer.scheduleAtFixedRate(InsightsTimerTask(this@InsightsLogger), 0L, 15000L)
                        this.timer = timer
                        Log.info(TAG, "Logging started.")
                    } else if (!stopped) {
                        // A failed check erases the session's rows and metadata, so a rejected
                        // session leaves nothing behind.
                        discardSession(this, session)
                        this.session = null
                    }
                    callback?.invoke(success && !stopped, error)
                    // After a stop, starting was cleared there and may belong to a newer start.
                    if (!stopped) starting = false
                }
            })
        }
    }

    /**
     * Does nothing when inactive. Cancels the timer and subscriptions, then endSession clears the
     * stored session and writes its end marker; clearing session is what a pending check's
     * callback reads as a stop.
     */
    fun stop() {
        synchronized(lock) {
            if (!isActive) {
                return
            }

            timer?.cancel()
            timer = null
            // A pending availability check no longer counts, so a start right after this one runs.
            starting = false
            Handler(Looper.getMainLooper()).post {
                removeLifecycleObserver(this)
            }

            subscriptions.forEach(Subscription::cancel)
            subscriptions.clear()
            endSession()
            Log.info(TAG, "Logging stopped.")
        }
    }

    /**
     * Uploads the stored sessions through the writer that the availability check installed.
     */
    suspend fun uploadLogs(force: Boolean) = SessionFetchCoroutine(this, force).fetch()

    /**
     * Stores the latest activity time; startSession uses it as the end time of a session that was
     * never stopped.
     */
    fun updateHeartbeat(timestamp: String) {
        preferences.edit().putString(KEY_HEARTBEAT, timestamp).apply()
    }

    /**
     * Closes any session an earlier run left open, then creates a new session with its metadata
     * row and start marker and records it in preferences; failed marker writes are only logged.
     */
    private fun startSession(deviceData: DeviceData): String {
        val previousSession = preferences.getString(KEY_SESSION, null)
        val previousHeartbeat = preferences.getString(KEY_HEARTBEAT, null)
        // A stored session together with a heartbeat means endSession never ran for it, so it is
        // closed with an end marker dated at its last heartbeat.
        if (previousSession != null && previousHeartbeat != null) {
            if (!logLifecycle(previousSession, "end", previousHeartbeat)) {
                Log.warn(TAG, "Failed to log lifecycle (end)")
            }
        }

        // An uppercase UUID string is 36 characters, which matches the CHAR(36) session columns.
        val session = UUID.randomUUID().toString().uppercase(Locale.ROOT)
        // Takes the current timestamp from a throwaway Event, the same source logEvent uses.
        val timestamp = Event("", 0.0).timestamp()

        database.runInTransaction("Write Metadata", SessionMetadataWriter(deviceData, session))
        if (!logLifecycle(session, "start", timestamp)) {
            Log.warn(TAG, "Failed to log lifecycle (start)")
        }
        // Persisted after the writes; it stays there until endSession or discardSession clears it.
        preferences.edit().putString(KEY_SESSION, session).apply()
        return session
    }

    /**
     * Clears the stored session and heartbeat before writing the end marker, so a later start does
     * not close this session a second time; does nothing without a session.
     */
    private fun endSession() {
        val session = session ?: return
        preferences.edit().putString(KEY_SESSION, null).putString(KEY_HEARTBEAT, null).apply()
        if (!logLifecycle(session, "end", Event("", 0.0).timestamp())) {
            Log.warn(TAG, "Failed to log lifecycle (end)")
        }
        this.session = null
    }

    /**
     * Writes one lifecycle row, such as type lifecycle with payload timestamp and id start,
     * together with the current state snapshot, and returns the transaction's result.
     */
    private fun logLifecycle(session: String, id: String, timestamp: String): Boolean {
        Log.verbose(TAG, "New lifecycle event for session.", Bundle().also {
            it.putString("id", id)
            it.putString("session", session)
            it.putString("timestamp", timestamp)
        })

        val json = JSONObject().apply {
            put("type", "lifecycle")
            put("payload", JSONObject().apply {
                put("timestamp", timestamp)
                put("id", id)
            })
        }
        // The snapshot is taken under a lock on entries, as at every read of entries here.
        val state = synchronized(stateTracker.entries) { stateTracker.entries.toString() }
        return database.runInTransaction("Log Lifecycle", SessionDataWriter(
                "Log Lifecycle",
                session,
                json.toString(),
                state,
                timestamp))
    }

    /**
     * Updates the heartbeat even when no session exists, then writes a marker row whose params
     * hold each Bundle value converted with JSONObject.wrap.
     */
    fun logMarker(name: String, parameters: Bundle, timestamp: String): Boolean {
        updateHeartbeat(timestamp)

        val session = session
        if (session == null) {
            Log.error(TAG, "No recording session has been started")
            return false
        }
        Log.verbose(TAG, "New marker event for session", Bundle().also {
            it.putString("currentSession", session)
        })

        val json = JSONObject().apply {
            put("type", "marker")
            put("payload", JSONObject().apply {
                put("timestamp", timestamp)
                put("id", name)
                put("params", JSONObject().apply {
                    for (key in parameters.keySet()) {
                        // A key whose value cannot be stored is logged and left out, and the other
                        // parameters are kept.
                        try {
                            put(key, JSONObject.wrap(parameters.get(key)))
                        } catch (e: JSONException) {
                            Log.error(TAG, "Unable to save extra parameter.", Bundle().also {
                                it.putString("key", key)
                            }, e)
                        }
                    }
                })
            })
        }

        val state = synchronized(stateTracker.entries) { stateTracker.entries.toString() }
        return database.runInTransaction("Log Marker",
                SessionDataWriter("Log Marker", session, json.toString(), state, timestamp))
    }

    /**
     * Adds the event to the state tracker, then writes a glimpse row with its values; any
     * exception is logged and reported as false.
     */
    fun logEvent(topic: String, event: Event): Boolean {
        val timestamp = Event("", 0.0).timestamp()
        updateHeartbeat(timestamp)

        val session = session
        if (session == null) {
            Log.error(TAG, "No recording session has been started")
            return false
        }

        try {
            // Added before the snapshot below, so the stored state already includes this event.
            stateTracker.putEvent(topic, event)

            val json = JSONObject().apply {
                put("type", "glimpse")
                put("payload", JSONObject().apply {
                    put("timestamp", timestamp)
                    put("topic", topic)
                    put("datatype", event.getType())
                    put("values", JSONArray().apply {
                        for (pair in event.values()) {
                            // Skip low confidence values if there is at least one value in the dataset
                            if (pair.confidence < 0.1 && this.length() > 0) {
                                continue
                            }
                            put(JSONObject().apply {
                                put("value", pair.value.serialize())
                                put("confidence", pair.confidence)
                            })
                            if (singleValue) {
                                break
                            }
                        }
                    })
                })
            }

            val state = synchronized(stateTracker.entries) { stateTracker.entries.toString() }
            return database.runInTransaction("Log Event",
                    SessionDataWriter(
                            "Log Event",
                            session,
                            json.toString(),
                            state,
                            timestamp))
        } catch (e: Exception) {
            Log.error(TAG, "Failed to log event.", Bundle(), e)
        }
        return false
    }

    /**
     * Process-wide ON_START and ON_STOP add foreground and background markers while a session
     * exists.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        val session = session
        if (session != null) {
            if (!logLifecycle(session, "app_in_foreground", Event("", 0.0).timestamp())) {
                Log.warn(TAG, "Failed to insert lifecycle marker (app_in_foreground)")
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        val session = session
        if (session != null) {
            if (!logLifecycle(session, "app_in_background", Event("", 0.0).timestamp())) {
                Log.warn(TAG, "Failed to insert lifecycle marker (app_in_background)")
            }
        }
    }

    /**
     * Passed to the metadata writer and to the availability check; deviceId may be null.
     */
    data class DeviceData(val packageName: String, val deviceId: String?)

    companion object {
        private const val TAG = "InsightsLogger"

        /**
         * Preference keys for the open session and its latest heartbeat timestamp.
         */
        private const val KEY_SESSION = "lastSession"
        private const val KEY_HEARTBEAT = "lastHeartbeat"

        private fun addLifecycleObserver(logger: InsightsLogger) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(logger)
        }

        private fun removeLifecycleObserver(logger: InsightsLogger) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(logger)
        }

        /**
         * Erases all of the session's rows, then clears the stored session and heartbeat only if
         * they still name this session; every error is logged and none is thrown.
         */
        private fun discardSession(logger: InsightsLogger, session: String) {
            try {
                if (!logger.database.runInTransaction("eraseSession", SessionEraser(session))) {
                    Log.warn(
                            "InsightsLogger",
                            "Failed to erase session data during rollback.",
                            Bundle().also {
                                it.putString("session", session)
                            })
                }

                // Also clear the stored session details if they still refer to this session.
                if (session == logger.preferences.getString(KEY_SESSION, null)) {
                    logger.preferences.edit()
                            .putString(KEY_SESSION, null)
                            .putString(KEY_HEARTBEAT, null)
                            .apply()
                }
            } catch (e: Exception) {
                Log.error(
                        "InsightsLogger",
                        "An unexpected error occurred while removing temporary data.",
                        Bundle(),
                        e)
            }
        }

        /**
         * Creates one engine subscription per configured topic with that topic's filter, which may
         * be null, and delivers events through LogEventCallbackAdapter.
         */
        private fun subscribeTopics(logger: InsightsLogger, config: RecordingConfig)
                : List<Subscription> {
            return config.topics
                    .map { topic ->
                        var filter = config.filters[topic]
                        if (config.mostProbableOnly) {
                            // With mostProbableOnly, unique and hysteresis filters are rewritten
                            // to a count of 1 and any trailing option is kept: unique:5,foo
                            // becomes unique:1,foo, uniq becomes uniq:1, hysteresis:500ms,3,x
                            // becomes hysteresis:500ms,1,x and hyst:2s becomes hyst:2s,1. A null
                            // filter stays null.
                            val newFilter = filter?.replace(Regex("(uniq(?:ue)?)(?::(?:\\d+(,\\w+)?)?)?()"), "$1:1$2")
                                    ?.replace(Regex("(hyst(?:eresis)?):(\\d+(?:ms|us|\u03bcs|ns|h|m|s))(?:,\\d+(,\\w+)?)?()"), "$1:$2,1$3")
                            // Only a filter that actually changed is logged and used.
                            if (filter != newFilter) {
                                Log.debug(
                                        TAG,
                                        "Filter modified (mostProbableOnly = true)",
                                        Bundle().also {
                                            it.putString("topic", topic)
                                            it.putString("filter", filter)
                                            it.putString("newFilter", newFilter)
                                        })
                                filter = newFilter
                            }
                        }
                        logger.engine.subscribe(topic, filter, LogEventCallbackAdapter(logger))
                    }
        }
    }
}
