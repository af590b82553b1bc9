/*
 * Builds Firebase Analytics events for the app. Each public log method gathers values, mostly from
 * V2AnalyticsSession, V2SearchSession and V2PlaybackSession, into a map of parameter names and
 * passes it to logEvent, which turns the map into a Bundle and hands it to FirebaseAnalytics.
 * Several methods first ask a session object whether an event was already sent and only afterwards
 * record that it was, and this check, log, mark order keeps one-shot events from repeating. Text
 * values are cut to fixed lengths with truncate, and null parameters never reach the bundle. While
 * debugMode is on, each event is also written to the Android log.
 */
package com.garmefen.play.statistics.v2

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.garmefen.play.Common

/**
 * V2 Firebase Analytics Logger
 * 
 * Centralized logging for all V2 Firebase Analytics events.
 */
object V2AnalyticsLogger {
    
    /**
     * Tag for every Log.d call in this object.
     */
    private const val TAG = "V2Analytics"
    
    /**
     * Created on first use, so Common.getInstance().context must be available before the first
     * event is logged; the default lazy mode synchronizes that first creation across threads.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(Common.getInstance().context)
    }
    
    // Debug mode flag
    @Volatile
    private var debugMode = true
    
    /**
     * Controls the per-event Log.d output in logEvent; only turning it on writes a confirmation
     * line, and turning it off is silent.
     */
    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
        if (enabled) {
            Log.d(TAG, "V2 Analytics debug mode enabled")
        }
    }
    
    // Shared logging method; null values are left out of the bundle
    internal fun logEvent(eventName: String, params: Map<String, Any?>) {
        // Converts each value by type: Int and Long become long, Float and Double become double,
        // Boolean becomes the text "true" or "false", and anything else uses toString. For
        // example, mapOf("step_number" to 3, "skipped" to null) yields a bundle holding only
        // step_number as the long 3.
        val bundle = Bundle().apply {
            params.forEach { (key, value) ->
                when (value) {
                    // return@forEach ends only this lambda call, so the key is skipped and the
                    // loop moves on to the next entry.
                    null -> return@forEach
                    is String -> if (value.isNotEmpty()) {
                        // An empty string is dropped like null, so its key is absent from the
                        // bundle rather than present with no text.
                        putString(key, value)
                    }
                    is Int -> putLong(key, value.toLong())
                    is Long -> putLong(key, value)
                    is Float -> putDouble(key, value.toDouble())
                    is Double -> putDouble(key, value)
                    is Boolean -> putString(key, if (value) "true" else "false")
                    else -> putString(key, value.toString())
                }
            }
        }
        
        // The debug line is built from the original map, so it can show values the bundle left
        // out, such as empty strings, and it shows values in their Kotlin toString form.
        if (debugMode) {
            Log.d(TAG, "Event: $eventName, Params: ${paramsToString(params)}")
        }
        
        // The event is sent even if every parameter was dropped, in which case the bundle is
        // empty.
        firebaseAnalytics.logEvent(eventName, bundle)
    }
    
    /**
     * Drops null entries and joins the rest as key=value pairs separated by commas, e.g. "a=1,
     * b=x".
     */
    private fun paramsToString(params: Map<String, Any?>): String {
        return params.filter { it.value != null }
            .map { "${it.key}=${it.value}" }
            .joinToString(", ")
    }
    
    /**
     * Gives Boolean parameters the same text form that logEvent itself uses for Boolean values.
     */
    private fun boolToString(value: Boolean): String = if (value) "true" else "false"
    
    /**
     * Keeps at most maxLength characters and passes null through, so an optional argument that was
     * not given stays null and is later left out of the bundle; truncate("abcdef", 4) gives
     * "abcd".
     */
    private fun truncate(value: String?, maxLength: Int): String? = value?.take(maxLength)
    
    // ==================
    // 1. Lifecycle & Installation Events
    // ==================
    
    fun logFirstLaunch(installReferrer: String? = null) {
        // Returns without logging once V2AnalyticsSession reports the first launch as logged. The
        // mark is set only after logEvent returns, so if logEvent throws, the mark stays unset and
        // the next call tries again.
        if (V2AnalyticsSession.isFirstLaunchLogged()) return
        
        // country_iso is sent untruncated, unlike the other text fields in this event.
        logEvent("v2_first_launch", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "app_version" to truncate(V2AnalyticsSession.getAppVersion(), 20),
            "device_model" to truncate(V2AnalyticsSession.getDeviceModel(), 50),
            "os_version" to truncate(V2AnalyticsSession.getOsVersion(), 20),
            "country_iso" to V2AnalyticsSession.getCountryIso(),
            "install_referrer" to truncate(installReferrer, 100),
            "language" to truncate(V2AnalyticsSession.getLanguage(), 10)
        ))
        
        V2AnalyticsSession.markFirstLaunchLogged()
    }
    
    fun logAppOpened(
        isAudioPlaying: Boolean,
        notificationSource: String? = null,
        deepLinkSource: String? = null
    ) {
        val launchType = V2AnalyticsSession.getLaunchType()
        
        // is_audio_playing arrives as text through boolToString; notification_source and
        // deep_link_source are left out when not given.
        logEvent("v2_app_opened", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "launch_type" to launchType.value,
            "app_version" to truncate(V2AnalyticsSession.getAppVersion(), 20),
            "is_audio_playing" to boolToString(isAudioPlaying),
            "notification_source" to truncate(notificationSource, 50),
            "deep_link_source" to truncate(deepLinkSource, 100)
        ))
    }
    
    // Return milestones
    fun logReturnMilestones() {
        val firstOpenMs = V2AnalyticsSession.getFirstOpenMs()
        if (firstOpenMs == 0L) return  // No first open recorded yet
        
        // Whole days since first open, rounded down by integer division over 86,400,000 ms per
        // day. For example, 250,560,000 ms (2.9 days) gives 2.
        val daysSinceFirstOpen = ((System.currentTimeMillis() - firstOpenMs) / (24 * 60 * 60 * 1000)).toInt()
        val sessionId = V2AnalyticsSession.getOrCreateSessionId()
        // has_ever_played is the negation of V2AnalyticsSession.isFirstPlayEver().
        val hasEverPlayed = !V2AnalyticsSession.isFirstPlayEver()
        
        // Check and log each milestone that we've reached
        V2AnalyticsSession.RETURN_MILESTONES.forEach { milestone ->
            if (daysSinceFirstOpen >= milestone && !V2AnalyticsSession.isReturnMilestoneLogged(milestone)) {
                // The event name is built from the milestone number, so a milestone value of 7
                // would log "v2_return_d7". A single call can log several milestones, and each of
                // them carries the same days_since_first_open.
                logEvent("v2_return_d$milestone", mapOf(
                    "session_id" to sessionId,
                    "days_since_first_open" to daysSinceFirstOpen,
                    "has_ever_played" to boolToString(hasEverPlayed)
                ))
                // Each milestone is marked right after its event, so a later call does not log it
                // again even though daysSinceFirstOpen is still past it.
                V2AnalyticsSession.markReturnMilestoneLogged(milestone)
            }
        }
    }
    
    fun logAppBackgrounded(lastInteractionSecondsAgo: Int? = null) {
        // An idle time passed by the caller takes priority; otherwise the session's own seconds
        // since the last interaction are used.
        logEvent("v2_app_backgrounded", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "session_duration_seconds" to V2AnalyticsSession.getSessionDurationSeconds(),
            "screens_visited_count" to V2AnalyticsSession.getScreensVisitedCount(),
            "active_screen_name" to V2AnalyticsSession.getCurrentScreen().value,
            "had_playback_this_session" to boolToString(V2AnalyticsSession.hadPlaybackThisSession()),
            "last_interaction_seconds_ago" to (lastInteractionSecondsAgo ?: V2AnalyticsSession.getSecondsSinceLastInteraction())
        ))
    }
    
    fun logAppBackgroundedPlaying(
        streamId: String,
        streamType: V2StreamType,
        contentName: String,
        playedDurationSeconds: Int? = null
    ) {
        // played_duration_seconds falls back to V2PlaybackSession when the caller gives none; the
        // stream id and content name are cut to 100 characters.
        logEvent("v2_app_backgrounded_playing", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "session_duration_seconds" to V2AnalyticsSession.getSessionDurationSeconds(),
            "active_screen_name" to V2AnalyticsSession.getCurrentScreen().value,
            "stream_id" to truncate(streamId, 100),
            "stream_type" to streamType.value,
            "content_name" to truncate(contentName, 100),
            "played_duration_seconds" to (playedDurationSeconds ?: V2PlaybackSession.getPlayedDurationSeconds())
        ))
    }
    
    fun logOnboardingForceSkip(deviceCountry: String) {
        // device_country is sent exactly as given, with no truncation.
        logEvent("v2_onboarding_force_skip", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "device_country" to deviceCountry,
            "app_version" to truncate(V2AnalyticsSession.getAppVersion(), 20)
        ))
    }
    
    // ==================
    // 2. Onboarding Events
    // ==================
    
    fun logOnboardingScreenView(stepNumber: Int, stepName: V2OnboardingStepName) {
        // Idempotency check
        if (V2AnalyticsSession.hasOnboardingStepBeenViewedThisSession(stepNumber)) return
        
        // Logged only the first time V2AnalyticsSession sees this step number in the session, and
        // the step is marked after logging. The check is keyed by stepNumber alone, so a different
        // stepName with the same number is also suppressed.
        logEvent("v2_onboarding_screen_view", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "step_number" to stepNumber,
            "step_name" to stepName.value,
            "seconds_since_first_launch" to V2AnalyticsSession.getSecondsSinceFirstLaunch()
        ))
        
        V2AnalyticsSession.markOnboardingStepViewed(stepNumber)
    }
    
    fun logOnboardingCountrySelected(
        countryIso: String,
        countryName: String,
        timeOnStepSeconds: Int,
        wasPreselected: Boolean? = null
    ) {
        // take(3) keeps at most three characters of the ISO code; was_preselected becomes "true"
        // or "false" text, or is left out when null.
        logEvent("v2_onboarding_country_selected", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "country_iso" to countryIso.take(3),
            "country_name" to truncate(countryName, 50),
            "time_on_step_seconds" to timeOnStepSeconds,
            "was_preselected" to wasPreselected?.let { boolToString(it) }
        ))
    }
    
    fun logOnboardingStationsContinue(selectedCount: Int, timeOnStepSeconds: Int) {
        // skipped is sent as "true" only when nothing was selected; in every other case it is null
        // and dropped. selectedCount 0 gives selected_count 0 and skipped "true", while 2 gives
        // only selected_count 2.
        logEvent("v2_onboarding_stations_continue", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "selected_count" to selectedCount,
            "time_on_step_seconds" to timeOnStepSeconds,
            "skipped" to if (selectedCount == 0) "true" else null
        ))
    }
    
    fun logOnboardingPodcastsContinue(selectedCount: Int, timeOnStepSeconds: Int) {
        // Uses the same parameter layout and skipped rule as the stations step, under the podcasts
        // event name.
        logEvent("v2_onboarding_podcasts_continue", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "selected_count" to selectedCount,
            "time_on_step_seconds" to timeOnStepSeconds,
            "skipped" to if (selectedCount == 0) "true" else null
        ))
    }
    
    fun logOnboardingCompleted(
        totalStationsSelected: Int,
        totalPodcastsSelected: Int,
        totalTimeSeconds: Int,
        countryIso: String
    ) {
        // Idempotency check - only fire once
        if (V2AnalyticsSession.isOnboardingCompletedLogged()) return
        
        // country_iso is cut to three characters, as in the country selection event.
        logEvent("v2_onboarding_completed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "total_stations_selected" to totalStationsSelected,
            "total_podcasts_selected" to totalPodcastsSelected,
            "total_time_seconds" to totalTimeSeconds,
            "country_iso" to countryIso.take(3)
        ))
        
        // The mark is set only after logEvent returns, and from then on the check above stops
        // every later call.
        V2AnalyticsSession.markOnboardingCompletedLogged()
    }
    
    // ==================
    // 3. Permission Events
    // ==================
    
    fun logPermissionResponse(
        permissionType: V2PermissionType,
        response: V2PermissionResponse,
        promptContext: String,
        isFirstPrompt: Boolean? = null
    ) {
        // is_first_prompt is left out when null, and the prompt context is cut to 50 characters.
        logEvent("v2_permission_response", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "permission_type" to permissionType.value,
            "response" to response.value,
            "prompt_context" to truncate(promptContext, 50),
            "is_first_prompt" to isFirstPrompt?.let { boolToString(it) }
        ))
    }
    
    // ==================
    // 4. Screen Navigation Events
    // ==================
    
    // Includes first-visit tracking
    fun logScreenView(screenName: V2ScreenName, savedItemsCount: Int? = null) {
        // This is read before updateScreen below, so it reflects the session state from before
        // this visit.
        val isFirstVisit = V2AnalyticsSession.isFirstVisitThisSession(screenName)
        
        // saved_items_count is sent only for LIBRARY; for any other screen it is dropped even if
        // the caller passes it.
        logEvent("v2_screen_view", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "screen_name" to screenName.value,
            "source_screen" to V2AnalyticsSession.getSourceScreen().value,
            "saved_items_count" to (if (screenName == V2ScreenName.LIBRARY) savedItemsCount else null),
            "is_first_visit_this_session" to boolToString(isFirstVisit)
        ))
        
        // This runs after the event, so source_screen and is_first_visit_this_session above were
        // read before this screen was recorded.
        V2AnalyticsSession.updateScreen(screenName)
    }
    
    // ==================
    // 5. Search Funnel Events
    // ==================
    
    fun logSearchInitiated(sourceScreen: V2ScreenName) {
        // The event is logged only when markSearchInitiated returns true, and that call both
        // checks and marks before logging.
        if (!V2SearchSession.markSearchInitiated(sourceScreen)) return  // Idempotency
        
        logEvent("v2_search_initiated", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "source_screen" to sourceScreen.value
        ))
    }
    
    /**
     * The anti-spam check gets the query as passed in, while the length check and the logged value
     * use the sanitized form. A sanitized query shorter than two characters is never logged.
     */
    fun logSearchQuerySubmitted(query: String, filterType: String? = null) {
        // Sanitize query
        val sanitizedQuery = V2SearchSession.sanitizeQuery(query)
        
        // Anti-spam check
        if (!V2SearchSession.shouldLogQuery(query)) return
        
        // Minimum query length check
        if (sanitizedQuery.length < 2) return
        
        // source_screen comes from V2SearchSession.sourceScreen, not from the screen tracking in
        // V2AnalyticsSession.
        logEvent("v2_search_query_submitted", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "query" to truncate(sanitizedQuery, 100),
            "query_length" to sanitizedQuery.length,
            "source_screen" to V2SearchSession.sourceScreen.value,
            "filter_type" to truncate(filterType, 20)
        ))
    }
    
    /**
     * A count of zero or less stops the method before the dedupe check and before lastResultsCount
     * is stored, so it leaves the stored count unchanged. The filter arguments only feed the
     * dedupe check and are not sent as parameters.
     */
    fun logSearchResultsDisplayed(
        query: String,
        resultsTotalCount: Int,
        stationsCount: Int,
        podcastsCount: Int,
        responseTimeMs: Int,
        videosCount: Int? = null,
        typeFilter: String? = null,
        countryFilter: String? = null,
        languageFilter: String? = null,
        genreFilter: String? = null,
        sort: String? = null
    ) {
        // Zero results check
        if (resultsTotalCount <= 0) return
        
        // Idempotency check — includes filter params
        if (!V2SearchSession.shouldLogResultsDisplayed(query, typeFilter, countryFilter, languageFilter, genreFilter, sort)) return
        
        // Track results count for abandon event
        V2SearchSession.setLastResultsCount(resultsTotalCount)
        
        val sanitizedQuery = V2SearchSession.sanitizeQuery(query)
        
        logEvent("v2_search_results_displayed", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "query" to truncate(sanitizedQuery, 100),
            "results_count_total" to resultsTotalCount,
            "stations_count" to stationsCount,
            "podcasts_count" to podcastsCount,
            "response_time_ms" to responseTimeMs,
            "videos_count" to videosCount,
            "source_screen" to V2SearchSession.sourceScreen.value
        ))
    }
    
    /**
     * This path has no anti-spam check. A query shorter than two characters returns before the
     * stored results count is set to zero.
     */
    fun logSearchNoResults(query: String, filterType: String? = null) {
        val sanitizedQuery = V2SearchSession.sanitizeQuery(query)
        
        // Minimum query length check
        if (sanitizedQuery.length < 2) return
        
        // Set lastResultsCount = 0 to track no results state
        V2SearchSession.setLastResultsCount(0)
        
        logEvent("v2_search_no_results", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "query" to truncate(sanitizedQuery, 100),
            "query_length" to sanitizedQuery.length,
            "filter_type" to truncate(filterType, 20),
            "source_screen" to V2SearchSession.sourceScreen.value
        ))
    }
    
    /**
     * markResultSelected runs for every call, before logging; source_screen prefers the argument
     * over the search session's screen.
     */
    fun logSearchResultClicked(
        query: String,
        resultType: V2ResultType,
        resultId: String,
        resultName: String,
        positionIndex: Int,
        resultsTotalCount: Int? = null,
        sourceScreen: String? = null
    ) {
        // Mark that a result was selected
        V2SearchSession.markResultSelected()
        
        val sanitizedQuery = V2SearchSession.sanitizeQuery(query)
        
        logEvent("v2_search_result_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "query" to truncate(sanitizedQuery, 100),
            "result_type" to resultType.value,
            "result_id" to truncate(resultId, 100),
            "result_name" to truncate(resultName, 100),
            "position_index" to positionIndex,
            "results_count_total" to resultsTotalCount,
            "source_screen" to (sourceScreen ?: V2SearchSession.sourceScreen.value)
        ))
    }
    
    // Tap on a related result
    fun logRelatedResultClicked(
        parentId: String,
        resultType: V2ResultType,
        resultId: String,
        resultName: String,
        positionIndex: Int,
        resultsTotalCount: Int? = null,
        sourceScreen: String? = null
    ) {
        // Leaves V2SearchSession state unchanged; source_screen falls back to the literal
        // "unknown" instead of the session's screen.
        logEvent("v2_related_result_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "parent_id" to truncate(parentId, 100),
            "result_type" to resultType.value,
            "result_id" to truncate(resultId, 100),
            "result_name" to truncate(resultName, 100),
            "position_index" to positionIndex,
            "results_count_total" to resultsTotalCount,
            "source_screen" to (sourceScreen ?: "unknown")
        ))
    }
    
    /**
     * markSearchClosed is checked first, so the search is marked closed even when lastQuery is
     * null and nothing gets logged.
     */
    fun logSearchAbandoned() {
        // Idempotency check
        if (!V2SearchSession.markSearchClosed()) return
        
        // No minimum-length check on abandon
        val lastQuery = V2SearchSession.lastQuery ?: return
        
        // lastQuery is sent without sanitizeQuery, and results_count_total can be 0 if
        // logSearchNoResults ran last.
        logEvent("v2_search_abandoned", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "query" to truncate(lastQuery, 100),
            "results_count_total" to V2SearchSession.getLastResultsCount(),
            "time_viewing_results_seconds" to V2SearchSession.getTimeViewingResultsSeconds(),
            "source_screen" to V2SearchSession.sourceScreen.value
        ))
    }
    
    // ==================
    // 6. Home Screen Events
    // ==================
    
    fun logHeaderCountryChangeClicked() {
        // source_screen is the screen that V2AnalyticsSession currently holds.
        logEvent("v2_header_country_change_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "source_screen" to V2AnalyticsSession.getCurrentScreen().value
        ))
    }
    
    // Logs when the user taps an item inside a carousel/section on the home screen.
    fun logHomeCarouselItemClicked(
        sectionTitle: String,
        itemType: String,
        itemId: String,
        itemName: String
    ) {
        // item_type is passed through without truncation, while the title, id and name are cut.
        logEvent("v2_home_carousel_item_clicked", mapOf(
            "session_id" to V2AnalyticsSession.getOrCreateSessionId(),
            "section_title" to truncate(sectionTitle, 50),
            "item_type" to itemType,
            "item_id" to truncate(itemId, 100),
            "item_name" to truncate(itemName, 100)
        ))
    }
}
