/*
 * Turns playback, buffering, listen-progress, error, home and explore actions into Firebase
 * Analytics events whose names start with "v2_". Each public method gathers its values, mostly
 * from V2PlaybackSession and V2AnalyticsSession, into a map and passes it to logEvent, which
 * builds a Bundle and sends it. logPlaybackRequested opens the playback session. The other
 * playback methods read that shared state, and most of them return silently while no playback
 * session id is set. logPlaybackStopped sends its stop event and the listen milestones before it
 * either ends the playback session or only pauses its duration. Home and explore events need no
 * playback session.
 */
package com.garmefen.play.statistics.v2

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.garmefen.play.Common
import java.util.UUID
import kotlin.jvm.Volatile

/**
 * V2 Analytics Logger (Playback & Content Browsing)
 *
 * Types V2: Playback lifecycle, milestones, errors, home, explore, session state tracking.
 *
 * ALL events use the "v2_" prefix.
 * ALL event names and parameter keys are snake_case.
 *
 * @see V2AnalyticsSession
 */
object V2AnalyticsLoggerPlayback {

    private const val TAG = "V2Analytics"

    /**
     * Because of lazy, getInstance is first called on the first sent event, so
     * Common.instance.context must be ready before any logging method runs.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(Common.instance.context)
    }

    /**
     * Volatile makes a change from setDebugMode on one thread visible to logging calls on other
     * threads.
     */
    @Volatile
    private var debugMode = false

    /** Enable/disable debug logging */
    fun setDebugMode(enabled: Boolean) {
        // The flag only controls Logcat output; events are sent to Firebase whether or not it is
        // set.
        debugMode = enabled
        if (enabled) Log.d(TAG, "V2 Analytics Logger debug mode enabled")
    }

    // =========================================================
    // HELPER METHODS
    // =========================================================

    /**
     * Log a V2 event to Firebase Analytics.
     * 
     * @param eventName Must start with "v2_"
     * @param params Event parameters (nulls are filtered out)
     */
    private fun logEvent(eventName: String, params: Map<String, Any?>) {
        // Any name without the prefix makes require throw IllegalArgumentException before anything
        // is sent; every event name used in this object passes.
        require(eventName.startsWith("v2_")) { 
            "Event name must start with 'v2_': $eventName" 
        }

        // Values are mapped to Bundle types: Int widens to Long, Float widens to Double, and
        // Boolean becomes the string "true" or "false". Any other type is sent as its toString().
        // Null values and empty strings leave the key out of the bundle, so optional parameters
        // are simply absent.
        val bundle = Bundle()
        params.forEach { (key, value) ->
            when (value) {
                null -> { /* Skip nulls */ }
                is String -> if (value.isNotEmpty()) bundle.putString(key, value)
                is Int -> bundle.putLong(key, value.toLong())
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putDouble(key, value.toDouble())
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putString(key, if (value) "true" else "false")
                else -> bundle.putString(key, value.toString())
            }
        }

        // The debug line is built from the original map, so an empty string still shows up here
        // even though the bundle dropped it.
        if (debugMode) {
            val paramsStr = params.entries
                .filter { it.value != null }
                .joinToString(", ") { "${it.key}=${it.value}" }
            Log.d(TAG, "EVENT: $eventName { $paramsStr }")
        }

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /** Convert boolean to "true"/"false" string */
    private fun Boolean.toBoolString(): String = if (this) "true" else "false"

    /** Truncate string to max length */
    private fun String?.truncate(maxLength: Int): String? = this?.take(maxLength)

    // =========================================================
    // PLAYBACK LIFECYCLE EVENTS
    // =========================================================

    /**
     * Log when user requests playback (clicks play).
     *
     * @return playbackSessionId for tracking this playback session
     */
    fun logPlaybackRequested(
        streamId: String,
        stationId: String,
        streamType: V2StreamType,
        contentName: String,
        sourceScreen: V2ScreenName,
        positionInList: Int? = null,
        isDownloaded: Boolean? = null
    ): String {
        // Read first-play flags before the new playback session is started
        val isFirstPlayEver = V2AnalyticsSession.isFirstPlayEver()
        val isFirstPlayThisSession = V2AnalyticsSession.isFirstPlayThisSession()

        // The returned id goes back to the caller, but the later playback methods read
        // V2PlaybackSession.playbackSessionId rather than taking the id as a parameter.
        val playbackSessionId = V2PlaybackSession.startPlaybackSession(
            streamId = streamId,
            stationId = stationId,
            streamType = streamType,
            contentName = contentName,
            sourceScreen = sourceScreen
        )

        // Ids and names are cut to their first 100 characters, so a 150-character content name is
        // sent as its first 100. A null positionInList or isDownloaded leaves that key out.
        logEvent("v2_playback_requested", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to streamId.truncate(100),
            "station_id" to stationId.truncate(100),
            "stream_type" to streamType.value,
            "content_name" to contentName.truncate(100),
            "source_screen" to sourceScreen.value,
            "is_first_play_ever" to isFirstPlayEver.toBoolString(),
            "is_first_play_this_session" to isFirstPlayThisSession.toBoolString(),
            "position_in_list" to positionInList,
            "is_downloaded" to isDownloaded?.toBoolString()
        ))

        return playbackSessionId
    }

    /**
     * Log when playback actually starts (first audio output).
     * Falls back to a new playbackSessionId when no session is active.
     */
    fun logPlaybackStarted(isDownloaded: Boolean? = null) {
        // The fallback UUID is assigned only to this local variable, so it tags this one event.
        var playbackSessionId = V2PlaybackSession.playbackSessionId
        if (playbackSessionId == null) {
            if (debugMode) Log.w(TAG, "  WARNING: No active session, creating fallback playbackSessionId")
            playbackSessionId = UUID.randomUUID().toString()
        }

        // A repeated start for the same session is still sent; only the debug warning marks it.
        if (V2PlaybackSession.hasPlaybackStarted() && debugMode) {
            Log.w(TAG, "  WARNING: playback already started for this session, logging anyway")
        }

        // This is read before markFirstPlayOccurred, so the event reports the first-play state as
        // it was before this play.
        val isFirstPlayEver = V2AnalyticsSession.isFirstPlayEver()

        V2PlaybackSession.markPlaybackStarted()
        V2AnalyticsSession.markFirstPlayOccurred()

        // The stream fields come from the state stored by logPlaybackRequested, not from
        // parameters of this method.
        logEvent("v2_playback_started", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to V2PlaybackSession.currentStreamId.truncate(100),
            "station_id" to V2PlaybackSession.currentStationId.truncate(100),
            "stream_type" to V2PlaybackSession.currentStreamType.value,
            "content_name" to V2PlaybackSession.currentContentName.truncate(100),
            "time_to_start_ms" to V2PlaybackSession.getTimeToFirstAudioMs(),
            "source_screen" to V2PlaybackSession.sourceScreen.value,
            "is_first_play_ever" to isFirstPlayEver.toBoolString(),
            "network_type" to V2AnalyticsSession.getNetworkType().value,
            "is_downloaded" to isDownloaded?.toBoolString()
        ))
    }

    /**
     * Log when playback buffering starts.
     *
     * @return bufferEventId for tracking this buffer event
     */
    fun logPlaybackBuffering(): String? {
        // Buffering is ignored when there is no session or before playback has started, so the
        // initial load is not counted as a buffer event. In those cases the method returns null.
        val playbackSessionId = V2PlaybackSession.playbackSessionId ?: return null
        if (!V2PlaybackSession.hasPlaybackStarted()) return null

        // startBuffering supplies the id that endBuffering later reports, which pairs the two
        // buffer events.
        val bufferEventId = V2PlaybackSession.startBuffering()

        logEvent("v2_playback_buffering", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to V2PlaybackSession.currentStreamId.truncate(100),
            "buffer_event_id" to bufferEventId,
            "played_duration_seconds" to V2PlaybackSession.getPlayedDurationSeconds(),
            "network_type" to V2AnalyticsSession.getNetworkType().value
        ))

        return bufferEventId
    }

    /**
     * Log when playback buffering ends.
     */
    fun logPlaybackBufferEnded() {
        val playbackSessionId = V2PlaybackSession.playbackSessionId ?: return
        // With no buffering in progress there is nothing to close, so an unmatched end sends no
        // event.
        if (!V2PlaybackSession.isBuffering()) return

        val result = V2PlaybackSession.endBuffering()
        // endBuffering returns the buffer event id and its duration in ms; a null id ends the
        // method without sending.
        val bufferEventId = result.first ?: return
        val bufferDurationMs = result.second

        logEvent("v2_playback_buffer_ended", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to V2PlaybackSession.currentStreamId.truncate(100),
            "buffer_event_id" to bufferEventId,
            "buffer_duration_ms" to bufferDurationMs
        ))
    }

    /**
     * Log when playback stops.
     *
     * @param stopReason Why playback stopped
     * @param endSession Whether to end the session completely (default: true)
     */
    fun logPlaybackStopped(stopReason: V2StopReason, endSession: Boolean = true) {
        val playbackSessionId = V2PlaybackSession.playbackSessionId ?: return

        // The played duration is updated first, so the stop event and the milestone check both see
        // time up to this moment.
        V2PlaybackSession.updatePlayedDuration()

        // takeIf turns a zero total buffer time or zero count into null, so a session with no
        // buffering leaves out both keys instead of sending 0.
        logEvent("v2_playback_stopped", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to V2PlaybackSession.currentStreamId.truncate(100),
            "station_id" to V2PlaybackSession.currentStationId.truncate(100),
            "stream_type" to V2PlaybackSession.currentStreamType.value,
            "played_duration_seconds" to V2PlaybackSession.getPlayedDurationSeconds(),
            "stop_reason" to stopReason.value,
            "total_buffer_time_ms" to V2PlaybackSession.getTotalBufferTimeMs().takeIf { it > 0 },
            "buffer_count" to V2PlaybackSession.bufferCount.takeIf { it > 0 }
        ))

        // Emit listen milestones BEFORE ending the session context
        logListenMilestones(playbackSessionId)

        // With endSession false, only the duration is paused and the playback session id stays
        // set. A later stop can then report again under the same id.
        if (endSession) {
            V2PlaybackSession.endPlaybackSession()
        } else {
            V2PlaybackSession.pausePlaybackDuration()
        }
    }

    /**
     * Internal: Evaluate and emit listen milestone events (v2_listen_3min/10min/30min).
     *
     * Dipanggil dari logPlaybackStopped() SEBELUM endPlaybackSession() supaya context
     * masih tersedia (playbackSessionId, streamId, stationId, dll).
     *
     * ATURAN:
     * - Fire HANYA jika playedDurationSeconds >= milestone threshold
     * - HANYA jika milestone belum pernah di-fire untuk playbackSessionId ini
     * - Aman dipanggil berkali-kali (guard via V2PlaybackSession milestone flags)
     *
     * @param playbackSessionId PlaybackSession ID yang dipakai di semua event ini
     */
    private fun logListenMilestones(playbackSessionId: String) {
        // A negative duration is treated as 0, which is below every threshold, so no milestone
        // fires for it.
        val playedSeconds = V2PlaybackSession.getPlayedDurationSeconds().coerceAtLeast(0)
        // Thresholds are in seconds. For example, 700 played seconds passes 180 and 600 but not
        // 1800, so only v2_listen_3min and v2_listen_10min can fire.
        val milestones = listOf(
            180 to "v2_listen_3min",
            600 to "v2_listen_10min",
            1800 to "v2_listen_30min"
        )

        // Snapshot context SEBELUM endPlaybackSession() dipanggil
        val sessionId = V2AnalyticsSession.getOrCreateSessionId()
        val streamId = V2PlaybackSession.currentStreamId
        val stationId = V2PlaybackSession.currentStationId
        val streamType = V2PlaybackSession.currentStreamType
        val sourceScreen = V2PlaybackSession.sourceScreen
        val networkType = V2AnalyticsSession.getNetworkType()

        // Each milestone is checked on its own. A milestone fires only if the played time has
        // reached it and it has not already been flagged for this playback session.
        milestones.forEach { (thresholdSeconds, eventName) ->
            if (playedSeconds < thresholdSeconds) return@forEach
            if (V2PlaybackSession.hasListenMilestoneBeenEmitted(thresholdSeconds)) return@forEach

            logEvent(eventName, mapOf(
                "session_id" to sessionId,
                "playback_session_id" to playbackSessionId,
                "stream_id" to streamId.truncate(100),
                "station_id" to stationId.truncate(100),
                "stream_type" to streamType.value,
                "source_screen" to sourceScreen.value,
                "network_type" to networkType.value,
                "played_duration_seconds" to playedSeconds,
                "milestone_seconds" to thresholdSeconds
            ))

            // The flag is set only after logEvent returns, so a milestone whose sending threw is
            // not marked as emitted.
            V2PlaybackSession.markListenMilestoneEmitted(thresholdSeconds)

            if (debugMode) {
                Log.d(TAG, "[ListenMilestone] Fired $eventName | playedSeconds=$playedSeconds | playbackSessionId=$playbackSessionId")
            }
        }

        if (debugMode) {
            // The count includes milestones flagged by earlier calls, so it is the total emitted
            // so far, not only those fired in this call.
            Log.d(TAG, "[ListenMilestone] Evaluation done | playedSeconds=$playedSeconds | fired=${milestones.count { (t, _) -> playedSeconds >= t && V2PlaybackSession.hasListenMilestoneBeenEmitted(t) }}/3")
        }
    }

    /**
     * Log playback milestone.
     * Podcast/episode ONLY.
     */
    fun logPlaybackMilestone(currentPositionMs: Long, totalDurationMs: Long) {
        val playbackSessionId = V2PlaybackSession.playbackSessionId ?: return
        // Milestones need both the playback session id and the stream id, because the stream id is
        // the key for the persisted record.
        val streamId = V2PlaybackSession.currentStreamId ?: return

        // Milestones only for podcasts
        if (V2PlaybackSession.currentStreamType != V2StreamType.PODCAST) return

        // calculateMilestoneToLog decides which milestone, if any, is due for this position and
        // duration; null means there is nothing new to send.
        val milestone = V2PlaybackSession.calculateMilestoneToLog(currentPositionMs, totalDurationMs)
            ?: return

        // Persist milestone
        V2AnalyticsSession.markMilestoneLogged(streamId, milestone)
        // The milestone is recorded both in the per-stream store of V2AnalyticsSession and in the
        // current playback session before the event is sent.
        V2PlaybackSession.markMilestoneReached(milestone)

        // total_duration_seconds uses integer division, so 1,234,567 ms is sent as 1234.
        logEvent("v2_playback_milestone", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to streamId.truncate(100),
            "milestone" to milestone.value,
            "total_duration_seconds" to (totalDurationMs / 1000).toInt()
        ))
    }

    /**
     * Log playback error.
     * Does NOT require hasPlaybackStarted() — errors can occur before playback starts.
     */
    fun logPlaybackError(
        errorType: V2PlaybackErrorType,
        errorCode: String,
        errorMessage: String,
        retryCount: Int? = null
    ) {
        // Errors still need a playback session id, so an error with no session is dropped.
        val playbackSessionId = V2PlaybackSession.playbackSessionId ?: return

        // error_code is cut to 50 characters and error_message to 200. had_successful_playback
        // tells errors after audio started apart from errors before any audio.
        logEvent("v2_playback_error", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "playback_session_id" to playbackSessionId,
            "stream_id" to V2PlaybackSession.currentStreamId.truncate(100),
            "station_id" to V2PlaybackSession.currentStationId.truncate(100),
            "error_type" to errorType.value,
            "error_code" to errorCode.truncate(50),
            "error_message" to errorMessage.truncate(200),
            "seconds_since_play_requested" to V2PlaybackSession.getSecondsSincePlayRequested(),
            "had_successful_playback" to V2PlaybackSession.hasPlaybackStarted().toBoolString(),
            "network_type" to V2AnalyticsSession.getNetworkType().value,
            "is_network_available" to V2AnalyticsSession.isNetworkAvailable().toBoolString(),
            "retry_count" to retryCount
        ))
    }

    // =========================================================
    // HOME CONTENT LIFECYCLE EVENTS
    // =========================================================

    /**
     * Log home content loaded.
     */
    fun logHomeContentLoaded(
        loadTimeMs: Int,
        recommendedStationsCount: Int,
        recommendedPodcastsCount: Int,
        favoritesCount: Int,
        contentStatus: V2ContentStatus,
        hasCarousels: Boolean? = null
    ) {
        // The counts and load time are Ints and are sent as Longs. A null hasCarousels leaves that
        // key out.
        logEvent("v2_home_content_loaded", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "load_time_ms" to loadTimeMs,
            "recommended_stations_count" to recommendedStationsCount,
            "recommended_podcasts_count" to recommendedPodcastsCount,
            "favorites_count" to favoritesCount,
            "content_status" to contentStatus.value,
            "has_carousels" to hasCarousels?.toBoolString()
        ))
    }

    /**
     * Log when user clicks home content item.
     */
    fun logHomeItemClicked(
        itemType: V2ContentType,
        itemId: String,
        itemName: String,
        sectionName: V2SectionName,
        positionIndex: Int,
        carouselName: String? = null
    ) {
        // positionIndex is sent as given. carouselName is cut to 50 characters and is left out
        // when it is null or empty.
        logEvent("v2_home_item_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "item_type" to itemType.value,
            "item_id" to itemId.truncate(100),
            "item_name" to itemName.truncate(100),
            "section_name" to sectionName.value,
            "position_index" to positionIndex,
            "carousel_name" to carouselName.truncate(50)
        ))
    }

    // =========================================================
    // EXPLORE CONTENT BROWSING EVENTS
    // =========================================================

    /**
     * Log when user clicks explore category.
     */
    fun logExploreCategoryClicked(categoryName: String, sourceScreen: V2ScreenName) {
        // sourceScreen is sent as its value string; the category name is cut to 100 characters.
        logEvent("v2_explore_category_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "category_name" to categoryName.truncate(100),
            "source_screen" to sourceScreen.value
        ))
    }

    /**
     * Log when user clicks explore genre card.
     */
    fun logExploreGenreClicked(categoryName: String, genreName: String, positionIndex: Int) {
        // Both names are cut to 100 characters; positionIndex is sent as a Long.
        logEvent("v2_explore_genre_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "category_name" to categoryName.truncate(100),
            "genre_name" to genreName.truncate(100),
            "position_index" to positionIndex
        ))
    }

    /**
     * Log when user switches category tab.
     */
    fun logExploreCategorySwitched(
        fromCategory: String,
        toCategory: String,
        tabSwitchMethod: V2TabSwitchMethod
    ) {
        // Both tab names are cut to 100 characters, and tabSwitchMethod is sent as its value
        // string.
        logEvent("v2_explore_category_switched", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "from_category" to fromCategory.truncate(100),
            "to_category" to toCategory.truncate(100),
            "tab_switch_method" to tabSwitchMethod.value
        ))
    }


}
