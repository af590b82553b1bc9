package com.garmefen.play.statistics.v2

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.garmefen.play.Common
import java.util.concurrent.ConcurrentHashMap

/**
 * V2 Analytics Logger - Engagement & System Events
 *
 * Handles engagement and system event methods:
 *   - Subscriptions (station/podcast subscribed/unsubscribed)
 *   - Share (initiated, completed)
 *   - Download (started, completed, failed)
 *   - Notifications (received, clicked)
 *   - Errors (network, API - with debounce)
 *   - Settings (changed)
 *
 * Uses Firebase Analytics for event tracking.
 *
 */
object V2AnalyticsLoggerEngagement {

    private const val TAG = "V2Analytics"

    /** Debug mode flag for console logging */
    @Volatile
    private var debugMode: Boolean = false

    fun setDebugMode(enabled: Boolean) {
        // Volatile, so a change made on one thread is seen by logging on other threads.
        debugMode = enabled
        if (enabled) {
            Log.d(TAG, "V2 Analytics Engagement debug mode enabled")
        }
    }

    /** Lazy-initialized Firebase Analytics instance */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        // The context is fetched on the first logged event, not when this object is loaded. Common
        // must be initialised before any event is sent.
        FirebaseAnalytics.getInstance(Common.getInstance().context)
    }

    // Error debounce caches
    private val networkErrorDedup = ConcurrentHashMap<String, Long>()
    private val apiErrorDedup = ConcurrentHashMap<String, Long>()
    private const val ERROR_DEBOUNCE_MS = 10_000L // 10 seconds

    // ==========================================================================
    // Event Logging Helper
    // ==========================================================================

    /**
     * Log a V2 event to Firebase Analytics.
     *
     * Filters out null values and converts types appropriately.
     *
     * @param eventName The v2_ prefixed event name
     * @param params Map of parameter names to values
     */
    private fun logEvent(eventName: String, params: Map<String, Any?>) {
        // Fails with IllegalArgumentException before any bundle is built or Firebase is touched,
        // so a misnamed event is never sent.
        require(eventName.startsWith("v2_")) {
            "Event name must start with 'v2_': $eventName"
        }

        // Int becomes Long and Float becomes Double. Booleans become "true"/"false" strings, and
        // any other type is sent as its toString(). Null and empty strings are left out, so an
        // empty value is indistinguishable from an absent one.
        val bundle = Bundle().apply {
            params.forEach { (key, value) ->
                when (value) {
                    null -> { /* Skip null parameters */ }
                    is String -> {
                        if (value.isNotEmpty()) {
                            putString(key, value)
                        }
                    }
                    is Int -> putLong(key, value.toLong())
                    is Long -> putLong(key, value)
                    is Float -> putDouble(key, value.toDouble())
                    is Double -> putDouble(key, value)
                    is Boolean -> putString(key, boolToString(value))
                    else -> putString(key, value.toString())
                }
            }
        }

        // Only nulls are filtered here, so this line can list empty strings that the bundle
        // omitted. It also shows values before the type conversion.
        if (debugMode) {
            val paramsStr = params.entries
                .filter { it.value != null }
                .joinToString(", ") { "${it.key}=${it.value}" }
            Log.d(TAG, "EVENT: $eventName { $paramsStr }")
        }

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Convert Boolean to lowercase string.
     */
    private fun boolToString(value: Boolean): String = if (value) "true" else "false"

    /**
     * Truncate string to max length.
     */
    private fun truncate(value: String?, maxLength: Int): String? {
        // Returns the whole string when it is shorter than maxLength, and null stays null so the
        // key is dropped. Example: truncate("abcdef", 4) gives "abcd".
        return value?.take(maxLength)
    }

    // ==========================================================================
    // Subscription Events (4 methods)
    // ==========================================================================

    /**
     * Logs a station subscription (favorite).
     *
     * Maps to: v2_station_subscribed
     */
    fun logStationSubscribed(
        stationId: String,
        stationName: String,
        sourceScreen: V2ScreenName,
        totalStationFavorites: Int,
        hadPlayback: Boolean? = null
    ) {
        logEvent("v2_station_subscribed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "station_id" to truncate(stationId, 100),
            "station_name" to truncate(stationName, 100),
            "source_screen" to sourceScreen.value,
            "total_station_favorites" to totalStationFavorites,
            "had_playback" to hadPlayback?.let { boolToString(it) }
        ))
    }

    /**
     * Logs a station unsubscription (unfavorite).
     *
     * Maps to: v2_station_unsubscribed
     */
    fun logStationUnsubscribed(
        stationId: String,
        stationName: String,
        sourceScreen: V2ScreenName,
        totalStationFavorites: Int,
        daysSinceFavorited: Int? = null
    ) {
        logEvent("v2_station_unsubscribed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "station_id" to truncate(stationId, 100),
            "station_name" to truncate(stationName, 100),
            "source_screen" to sourceScreen.value,
            "total_station_favorites" to totalStationFavorites,
            "days_since_favorited" to daysSinceFavorited
        ))
    }

    /**
     * Logs a podcast channel subscription (favorite).
     *
     * Maps to: v2_podcast_subscribed
     */
    fun logPodcastSubscribed(
        channelId: String,
        channelName: String,
        sourceScreen: V2ScreenName,
        totalPodcastFavorites: Int
    ) {
        logEvent("v2_podcast_subscribed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "channel_id" to truncate(channelId, 100),
            "channel_name" to truncate(channelName, 100),
            "source_screen" to sourceScreen.value,
            "total_podcast_favorites" to totalPodcastFavorites
        ))
    }

    /**
     * Logs a podcast channel unsubscription (unfavorite).
     *
     * Maps to: v2_podcast_unsubscribed
     */
    fun logPodcastUnsubscribed(
        channelId: String,
        channelName: String,
        sourceScreen: V2ScreenName,
        totalPodcastFavorites: Int? = null,
        daysSinceFavorited: Int? = null
    ) {
        // Both counters are optional here, unlike logPodcastSubscribed. Omitting them drops the
        // keys from the event.
        logEvent("v2_podcast_unsubscribed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "channel_id" to truncate(channelId, 100),
            "channel_name" to truncate(channelName, 100),
            "source_screen" to sourceScreen.value,
            "total_podcast_favorites" to totalPodcastFavorites,
            "days_since_favorited" to daysSinceFavorited
        ))
    }

    // ==========================================================================
    // Share Events (2 methods)
    // ==========================================================================

    /**
     * Logs the start of content sharing.
     *
     * Maps to: v2_share_initiated
     */
    fun logShareInitiated(
        contentType: V2ContentType,
        contentId: String,
        contentName: String,
        sourceScreen: V2ScreenName
    ) {
        logEvent("v2_share_initiated", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "content_type" to contentType.value,
            "content_id" to truncate(contentId, 100),
            "content_name" to truncate(contentName, 100),
            "source_screen" to sourceScreen.value
        ))
    }

    /**
     * Logs a completed share with the chosen method.
     *
     * Maps to: v2_share_completed
     */
    fun logShareCompleted(
        contentType: V2ContentType,
        contentId: String,
        shareMethod: V2ShareMethod
    ) {
        logEvent("v2_share_completed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "content_type" to contentType.value,
            "content_id" to truncate(contentId, 100),
            "share_method" to shareMethod.value
        ))
    }

    // ==========================================================================
    // Download Events (3 methods)
    // ==========================================================================

    /**
     * Logs the start of a download.
     *
     * Maps to: v2_download_started
     */
    fun logDownloadStarted(
        streamId: String,
        contentName: String,
        sourceScreen: V2ScreenName,
        fileSizeMb: Float? = null
    ) {
        // Network type is read when the call is made, so it reflects the connection at download
        // start, not at completion.
        logEvent("v2_download_started", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "stream_id" to truncate(streamId, 100),
            "content_name" to truncate(contentName, 100),
            "source_screen" to sourceScreen.value,
            "network_type" to V2AnalyticsSession.getNetworkType().value,
            "file_size_mb" to fileSizeMb
        ))
    }

    /**
     * Logs a successfully completed download.
     *
     * Maps to: v2_download_completed
     */
    fun logDownloadCompleted(
        streamId: String,
        fileSizeMb: Float,
        downloadDurationSeconds: Int
    ) {
        // The Float size is sent as a double, and the duration as a long.
        logEvent("v2_download_completed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "stream_id" to truncate(streamId, 100),
            "file_size_mb" to fileSizeMb,
            "download_duration_seconds" to downloadDurationSeconds
        ))
    }

    /**
     * Logs a failed download.
     *
     * Maps to: v2_download_failed
     */
    fun logDownloadFailed(
        streamId: String,
        errorType: V2DownloadErrorType,
        errorMessage: String,
        progressPercent: Int? = null
    ) {
        // Error text is capped at 200 chars, twice the limit used for ids and names. The network
        // type is sampled at failure time.
        logEvent("v2_download_failed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "stream_id" to truncate(streamId, 100),
            "error_type" to errorType.value,
            "error_message" to truncate(errorMessage, 200),
            "network_type" to V2AnalyticsSession.getNetworkType().value,
            "progress_percent" to progressPercent
        ))
    }

    // ==========================================================================
    // Notification Events (2 methods)
    // ==========================================================================

    /**
     * Logs a received notification (without session id).
     *
     * Maps to: v2_notification_received
     */
    fun logNotificationReceived(
        notificationId: String,
        notificationType: V2NotificationType,
        contentId: String? = null
    ) {
        // This is the only event here without session_id, so receiving a notification never calls
        // getOrCreateSessionId.
        logEvent("v2_notification_received", mapOf(
            "notification_id" to truncate(notificationId, 100),
            "notification_type" to notificationType.value,
            "content_id" to truncate(contentId, 100)
        ))
    }

    /**
     * Logs a clicked notification.
     *
     * Maps to: v2_notification_clicked
     */
    fun logNotificationClicked(
        notificationId: String,
        notificationType: V2NotificationType,
        contentId: String? = null,
        hoursSinceReceived: Float? = null
    ) {
        logEvent("v2_notification_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "notification_id" to truncate(notificationId, 100),
            "notification_type" to notificationType.value,
            "content_id" to truncate(contentId, 100),
            "hours_since_received" to hoursSinceReceived
        ))
    }

    // ==========================================================================
    // Error Events (2 methods with debounce)
    // ==========================================================================

    /**
     * Logs a network error.
     *
     * Maps to: v2_error_network
     * Debounce: 10 seconds per endpoint + error_code
     */
    fun logErrorNetwork(
        endpoint: String,
        errorCode: String,
        errorType: V2NetworkErrorType
    ) {
        // Debounce check
        val dedupKey = "$endpoint:$errorCode"
        val currentTime = System.currentTimeMillis()
        val lastOccurrence = networkErrorDedup[dedupKey] ?: 0L

        // The first error for a key always passes because a missing entry reads as 0. Later calls
        // are skipped only while under 10 s have passed since the last logged one. Skipped calls
        // do not refresh the timestamp, so an error repeating every second is still logged about
        // once every 10 s. Example: logged at t=1000, skipped at t=8000 (7000 < 10000), logged
        // again at t=12000.
        if (currentTime - lastOccurrence < ERROR_DEBOUNCE_MS) {
            return // Skip due to debounce
        }
        // The timestamp is stored only when the event is actually sent. Entries are never removed
        // here; only clearErrorDedupCaches empties the map.
        networkErrorDedup[dedupKey] = currentTime

        logEvent("v2_error_network", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "screen_name" to V2AnalyticsSession.getCurrentScreen().value,
            "endpoint" to truncate(endpoint, 100),
            "error_code" to truncate(errorCode, 50),
            "error_type" to errorType.value,
            "network_type" to V2AnalyticsSession.getNetworkType().value
        ))
    }

    /**
     * Logs an API error with its HTTP status code.
     *
     * Maps to: v2_error_api
     * Debounce: 10 seconds per endpoint + status_code
     */
    fun logErrorApi(
        endpoint: String,
        statusCode: Int,
        errorMessage: String
    ) {
        // Debounce check
        val dedupKey = "$endpoint:$statusCode"
        val currentTime = System.currentTimeMillis()
        val lastOccurrence = apiErrorDedup[dedupKey] ?: 0L

        // Same window as network errors, but API errors are tracked in their own map, so a network
        // error and an API error never suppress each other.
        if (currentTime - lastOccurrence < ERROR_DEBOUNCE_MS) {
            return // Skip due to debounce
        }
        // The key uses the full endpoint while the event sends it cut to 100 chars. Endpoints that
        // differ only after char 100 debounce separately but report the same value.
        apiErrorDedup[dedupKey] = currentTime

        logEvent("v2_error_api", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "screen_name" to V2AnalyticsSession.getCurrentScreen().value,
            "endpoint" to truncate(endpoint, 100),
            "status_code" to statusCode,
            "error_message" to truncate(errorMessage, 200)
        ))
    }

    // ==========================================================================
    // Settings Events (1 method)
    // ==========================================================================

    /**
     * Logs a changed app setting.
     *
     * Maps to: v2_setting_changed
     */
    fun logSettingChanged(
        settingName: V2SettingName,
        oldValue: String,
        newValue: String
    ) {
        // Both values are capped at 50 chars. An empty old value, such as a setting with no
        // previous value, is left out of the event.
        logEvent("v2_setting_changed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "setting_name" to settingName.value,
            "old_value" to truncate(oldValue, 50),
            "new_value" to truncate(newValue, 50)
        ))
    }

    // ==========================================================================
    // Cache Management
    // ==========================================================================

    /**
     * Clear error deduplication caches.
     */
    fun clearErrorDedupCaches() {
        // After clearing, the next error of every endpoint/code pair is logged immediately,
        // whatever the time since its last event.
        networkErrorDedup.clear()
        apiErrorDedup.clear()
    }
}
