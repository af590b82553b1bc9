/*
 * Turns car-side user actions (opening the car app, switching tabs, tapping sections and items,
 * starting playback, skipping tracks, browsing explore categories) into named analytics events.
 * Each public function builds a parameter map with snake_case keys, always putting the current
 * session id first, and hands it to the private logEvent helper. The session id is fetched again
 * on every event rather than stored in this object. The functions do not depend on each other, and
 * no call order is enforced between them.
 */
package com.garmefen.play.statistics.v2

/**
 * Typed event wrappers for the Android Auto / car experience.
 * All methods forward to V2AnalyticsLogger.logEvent().
 */
object V2AnalyticsLoggerCar {

    /**
     * The values are typed Any? so nullable arguments go into the map as null entries instead of
     * being dropped. This is the only place that forwards to the shared logger, so adding a common
     * parameter here would affect every car event.
     */
    private fun logEvent(eventName: String, params: Map<String, Any?>) =
        V2AnalyticsLogger.logEvent(eventName, params)

    /**
     * A custom getter with no backing field calls getOrCreateSessionId() on every read. If that
     * function hands back a new id between two events, those events will carry different
     * session_id values.
     */
    private val sessionId: String get() = V2AnalyticsSession.getOrCreateSessionId()

    // ============================================================
    // CAR — APP / DEVICE USAGE
    // ============================================================

    fun logCarOpened(entryPoint: String) {
        // Kotlin's mapOf keeps insertion order, so session_id is always the first key in every car
        // event map.
        logEvent("car_opened", mapOf(
            "session_id" to sessionId,
            "entry_point" to entryPoint
        ))
    }

    /**
     * previousTabName is null when the caller has no earlier tab to report, and it is still logged
     * as a key. isFirstTabInSession is passed in by the caller and is not checked against
     * sessionId here.
     */
    fun logCarTabSelected(tabName: String, previousTabName: String?, isFirstTabInSession: Boolean) {
        logEvent("car_tab_selected", mapOf(
            "session_id" to sessionId,
            "tab_name" to tabName,
            "previous_tab_name" to previousTabName,
            "is_first_tab_in_session" to isFirstTabInSession
        ))
    }

    // ============================================================
    // CAR — CONTENT CLICK
    // ============================================================

    fun logCarSectionMoreClicked(
        tabName: String,
        sectionName: String,
        sectionTitle: String,
        contentType: String
    ) {
        // sectionTitle is logged alongside sectionName, so one section can be reported under both
        // values.
        logEvent("car_section_more_clicked", mapOf(
            "session_id" to sessionId,
            "tab_name" to tabName,
            "section_name" to sectionName,
            "section_title" to sectionTitle,
            "content_type" to contentType
        ))
    }

    fun logCarItemClicked(
        tabName: String,
        sectionName: String,
        itemType: String,
        itemId: String,
        itemName: String,
        positionIndex: Int
    ) {
        // positionIndex is logged exactly as the caller passes it. It is not range-checked or
        // converted to a different base, so callers must agree on zero- or one-based indexing.
        logEvent("car_item_clicked", mapOf(
            "session_id" to sessionId,
            "tab_name" to tabName,
            "section_name" to sectionName,
            "item_type" to itemType,
            "item_id" to itemId,
            "item_name" to itemName,
            "position_index" to positionIndex
        ))
    }

    // ============================================================
    // CAR — PLAYBACK
    // ============================================================

    fun logCarPlaybackRequested(
        streamId: String?,
        stationId: String?,
        streamType: String,
        contentName: String,
        sourceTab: String,
        sourceSection: String?,
        sourceCategoryId: String?,
        sourceCategoryName: String?,
        positionIndex: Int?,
        isDownloaded: Boolean
    ) {
        // Both streamId and stationId are nullable, and nothing here requires either of them to be
        // set. positionIndex is nullable for playback that did not start from a list position.
        logEvent("car_playback_requested", mapOf(
            "session_id" to sessionId,
            "stream_id" to streamId,
            "station_id" to stationId,
            "stream_type" to streamType,
            "content_name" to contentName,
            "source_tab" to sourceTab,
            "source_section" to sourceSection,
            "source_category_id" to sourceCategoryId,
            "source_category_name" to sourceCategoryName,
            "position_index" to positionIndex,
            "is_downloaded" to isDownloaded
        ))
    }

    fun logCarPlaybackStarted(
        streamId: String?,
        stationId: String?,
        streamType: String,
        contentName: String,
        sourceTab: String,
        sourceSection: String?,
        sourceCategoryId: String?,
        sourceCategoryName: String?,
        positionIndex: Int?,
        isDownloaded: Boolean
    ) {
        // Uses the same eleven keys as car_playback_requested, so a requested event can be matched
        // to its started event field by field. A key added to one of these maps should also be
        // added to the other.
        logEvent("car_playback_started", mapOf(
            "session_id" to sessionId,
            "stream_id" to streamId,
            "station_id" to stationId,
            "stream_type" to streamType,
            "content_name" to contentName,
            "source_tab" to sourceTab,
            "source_section" to sourceSection,
            "source_category_id" to sourceCategoryId,
            "source_category_name" to sourceCategoryName,
            "position_index" to positionIndex,
            "is_downloaded" to isDownloaded
        ))
    }

    // ============================================================
    // CAR — NOW PLAYING CONTROLS
    // ============================================================

    fun logCarNowPlayingOpened(
        streamId: String?,
        stationId: String?,
        streamType: String,
        contentName: String,
        sourceTab: String,
        sourceSection: String?
    ) {
        // Uses only the first seven playback keys. Category and position are not recorded for the
        // now-playing screen.
        logEvent("car_now_playing_opened", mapOf(
            "session_id" to sessionId,
            "stream_id" to streamId,
            "station_id" to stationId,
            "stream_type" to streamType,
            "content_name" to contentName,
            "source_tab" to sourceTab,
            "source_section" to sourceSection
        ))
    }

    fun logCarNext(streamId: String?, stationId: String?, streamType: String, contentName: String, sourceContext: String?) {
        // sourceContext is a single nullable string here, unlike the separate tab and section
        // values used in the playback events.
        logEvent("car_next", mapOf(
            "session_id" to sessionId,
            "stream_id" to streamId,
            "station_id" to stationId,
            "stream_type" to streamType,
            "content_name" to contentName,
            "source_context" to sourceContext
        ))
    }

    fun logCarPrevious(streamId: String?, stationId: String?, streamType: String, contentName: String, sourceContext: String?) {
        // The same key set as car_next; only the event name tells a previous-skip apart from a
        // next-skip.
        logEvent("car_previous", mapOf(
            "session_id" to sessionId,
            "stream_id" to streamId,
            "station_id" to stationId,
            "stream_type" to streamType,
            "content_name" to contentName,
            "source_context" to sourceContext
        ))
    }

    // ============================================================
    // CAR — EXPLORE
    // ============================================================

    fun logCarExploreCategoryClicked(
        exploreGroup: String,
        categoryId: String,
        categoryName: String,
        positionIndex: Int
    ) {
        // exploreGroup, categoryId and categoryName are repeated in car_explore_result_clicked, so
        // a result tap can be linked back to its category.
        logEvent("car_explore_category_clicked", mapOf(
            "session_id" to sessionId,
            "explore_group" to exploreGroup,
            "category_id" to categoryId,
            "category_name" to categoryName,
            "position_index" to positionIndex
        ))
    }

    fun logCarExploreResultClicked(
        exploreGroup: String,
        categoryId: String,
        categoryName: String,
        itemType: String,
        itemId: String,
        itemName: String,
        positionIndex: Int
    ) {
        // positionIndex here is the position within the category's results, not the category's own
        // position.
        logEvent("car_explore_result_clicked", mapOf(
            "session_id" to sessionId,
            "explore_group" to exploreGroup,
            "category_id" to categoryId,
            "category_name" to categoryName,
            "item_type" to itemType,
            "item_id" to itemId,
            "item_name" to itemName,
            "position_index" to positionIndex
        ))
    }
}
