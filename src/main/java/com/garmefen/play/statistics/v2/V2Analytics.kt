package com.garmefen.play.statistics.v2

import android.util.Log
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo

/**
 * V2Analytics - Main entry point for V2 analytics system.
 *
 * Usage:
 *   // Initialize at app start
 *   V2Analytics.initialize()
 *
 *   // Log events
 *   V2Analytics.logFirstLaunch()
 *   V2Analytics.logScreenView(V2ScreenName.HOME)
 *   V2Analytics.logPlaybackStarted()
 */
object V2Analytics {

    private const val TAG = "V2Analytics"

    // MARK: - Initialization

    /**
     * Initialize V2 analytics system.
     */
    fun initialize() {
        // Trigger session creation
        V2AnalyticsSession.getOrCreateSessionId()
        // This second call should return the id created just above rather than start a new
        // session.
        Log.d(TAG, "V2 Analytics initialized, session_id: ${V2AnalyticsSession.getOrCreateSessionId()}")
    }

    // MARK: - Debug Mode

    /**
     * Enable or disable debug mode for verbose logging.
     */
    fun setDebugMode(enabled: Boolean) {
        V2AnalyticsLogger.setDebugMode(enabled)
    }

    // MARK: - App Lifecycle Events

    /**
     * Call when app is launched for the FIRST time.
     */
    fun logFirstLaunch(installReferrer: String? = null) {
        V2AnalyticsLogger.logFirstLaunch(installReferrer)
    }

    /**
     * Log a forced onboarding skip for the given device country.
     */
    fun logOnboardingForceSkip(deviceCountry: String) {
        V2AnalyticsLogger.logOnboardingForceSkip(deviceCountry)
    }

    /**
     * Call when app is opened by the user.
     */
    fun logAppOpened(
        isAudioPlaying: Boolean,
        notificationSource: String? = null,
        deepLinkSource: String? = null
    ) {
        V2AnalyticsLogger.logAppOpened(isAudioPlaying, notificationSource, deepLinkSource)
    }

    /**
     * Call to check and fire return frequency milestones.
     */
    fun logReturnMilestones() {
        V2AnalyticsLogger.logReturnMilestones()
    }

    /**
     * Call when app is backgrounded.
     * Logs the playing variant only when audio is playing and a stream is known.
     */
    fun logAppBackgrounded(
        isAudioPlaying: Boolean,
        currentStream: StreamInfo? = null
    ) {
        // Both conditions are needed; playing with an unknown stream falls back to the plain
        // backgrounded event, which carries no stream fields.
        if (isAudioPlaying && currentStream != null) {
            V2AnalyticsLogger.logAppBackgroundedPlaying(
                streamId = currentStream.id,
                streamType = V2StreamType.fromBoolean(currentStream.live),
                contentName = currentStream.name,
                playedDurationSeconds = V2PlaybackSession.getPlayedDurationSeconds()
            )
        } else {
            V2AnalyticsLogger.logAppBackgrounded()
        }
    }

    // MARK: - Screen Tracking

    /**
     * Log when user views a screen.
     */
    fun logScreenView(
        screenName: V2ScreenName,
        savedItemsCount: Int? = null
    ) {
        V2AnalyticsLogger.logScreenView(screenName, savedItemsCount)
    }

    /**
     * Update the current screen without logging an event.
     */
    fun updateCurrentScreen(screenName: V2ScreenName) {
        // Changes only what later events read as the current screen; nothing is sent, so use it
        // where a screen is shown without a screen-view event.
        V2AnalyticsSession.updateScreen(screenName)
    }

    /**
     * Get current screen name.
     */
    val currentScreen: V2ScreenName
        get() = V2AnalyticsSession.currentScreen

    // MARK: - Interaction Events

    /**
     * Log Header Country Button click.
     */
    fun logHeaderCountryChangeClicked() {
        V2AnalyticsLogger.logHeaderCountryChangeClicked()
    }

    /**
     * Log home carousel item click.
     * The section title is used when no section id is given.
     */
    fun logHomeCarouselItemClicked(
        sectionTitle: String,
        itemType: String,
        itemId: String,
        itemName: String,
        sectionId: String? = null
    ) {
        V2AnalyticsLogger.logHomeCarouselItemClicked(
            sectionTitle = sectionId ?: sectionTitle,
            itemType = itemType,
            itemId = itemId,
            itemName = itemName
        )
    }

    // MARK: - Onboarding Events

    /**
     * Log when user views an onboarding step.
     * Each step is passed with both its number and its name.
     */
    fun logOnboardingScreenView(stepNumber: Int) {
        // The screen is set before the event so that later calls defaulting to currentScreen are
        // attributed to onboarding.
        V2AnalyticsSession.updateScreen(V2ScreenName.ONBOARDING)
        // The step name is derived from the number, so callers pass only the number and the two
        // fields cannot disagree.
        val stepName = V2OnboardingStepName.fromStepNumber(stepNumber)
        V2AnalyticsLogger.logOnboardingScreenView(stepNumber, stepName)
    }

    /**
     * Log when user selects their country.
     */
    fun logOnboardingCountrySelected(
        countryIso: String,
        countryName: String,
        timeOnStepSeconds: Int,
        wasPreselected: Boolean? = null
    ) {
        V2AnalyticsLogger.logOnboardingCountrySelected(
            countryIso, countryName, timeOnStepSeconds, wasPreselected
        )
    }

    /**
     * Log when user taps Continue on stations step.
     */
    fun logOnboardingStationsContinue(selectedCount: Int, timeOnStepSeconds: Int) {
        V2AnalyticsLogger.logOnboardingStationsContinue(selectedCount, timeOnStepSeconds)
    }

    /**
     * Log when user taps Continue on podcasts step.
     */
    fun logOnboardingPodcastsContinue(selectedCount: Int, timeOnStepSeconds: Int) {
        V2AnalyticsLogger.logOnboardingPodcastsContinue(selectedCount, timeOnStepSeconds)
    }

    /**
     * Log when user completes/skips onboarding.
     */
    fun logOnboardingCompleted(
        totalStationsSelected: Int,
        totalPodcastsSelected: Int,
        totalTimeSeconds: Int,
        countryIso: String
    ) {
        V2AnalyticsLogger.logOnboardingCompleted(
            totalStationsSelected, totalPodcastsSelected, totalTimeSeconds, countryIso
        )
    }

    // MARK: - Permission Events

    /**
     * Log user response to a permission prompt.
     */
    fun logPermissionResponse(
        permissionType: V2PermissionType,
        response: V2PermissionResponse,
        promptContext: String,
        isFirstPrompt: Boolean? = null
    ) {
        V2AnalyticsLogger.logPermissionResponse(
            permissionType, response, promptContext, isFirstPrompt
        )
    }

    // MARK: - Search Events

    /**
     * Log when user opens search.
     */
    fun logSearchInitiated(sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen) {
        // Kotlin evaluates a default argument on every call, so the default source is the screen
        // current at call time.
        V2AnalyticsLogger.logSearchInitiated(sourceScreen)
    }

    /**
     * Log when user submits a search query.
     */
    fun logSearchQuerySubmitted(query: String, filterType: String? = null) {
        V2AnalyticsLogger.logSearchQuerySubmitted(query, filterType)
    }

    /**
     * Log when search results are shown to user.
     */
    fun logSearchResultsDisplayed(
        query: String,
        totalCount: Int,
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
        V2AnalyticsLogger.logSearchResultsDisplayed(
            query, totalCount, stationsCount, podcastsCount, responseTimeMs,
            videosCount, typeFilter, countryFilter, languageFilter, genreFilter, sort
        )
    }

    /**
     * Log when search returns zero results.
     */
    fun logSearchNoResults(query: String, filterType: String? = null) {
        V2AnalyticsLogger.logSearchNoResults(query, filterType)
    }

    /**
     * Log when user clicks a search result.
     */
    fun logSearchResultClicked(
        query: String,
        resultType: V2ResultType,
        resultId: String,
        resultName: String,
        positionIndex: Int,
        totalCount: Int? = null,
        sourceScreen: String? = null
    ) {
        V2AnalyticsLogger.logSearchResultClicked(
            query, resultType, resultId, resultName, positionIndex, totalCount, sourceScreen
        )
    }

    // MARK: - Related Results Events

    /**
     * Log when user clicks a related result.
     */
    fun logRelatedResultClicked(
        parentId: String,
        resultType: V2ResultType,
        resultId: String,
        resultName: String,
        positionIndex: Int,
        totalCount: Int? = null,
        sourceScreen: String? = null
    ) {
        V2AnalyticsLogger.logRelatedResultClicked(
            parentId, resultType, resultId, resultName, positionIndex, totalCount, sourceScreen
        )
    }

    /**
     * Log when search is abandoned.
     */
    fun logSearchAbandoned() {
        V2AnalyticsLogger.logSearchAbandoned()
    }

    /**
     * Mark that search was closed.
     */
    fun markSearchClosed() {
        // Marks the search session closed without logging an event; logSearchAbandoned is the call
        // that sends one.
        V2SearchSession.markSearchClosed()
    }

    // MARK: - Playback Events

    /**
     * Log when user requests playback of a stream.
     */
    fun logPlaybackRequested(
        streamInfo: StreamInfo,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        positionInList: Int? = null,
        isDownloaded: Boolean? = null
    ): String {
        // A missing station id is sent as an empty string, and the string the playback logger
        // returns is passed back unchanged.
        return V2AnalyticsLoggerPlayback.logPlaybackRequested(
            streamId = streamInfo.id,
            stationId = streamInfo.stationID ?: "",
            streamType = V2StreamType.fromBoolean(streamInfo.live),
            contentName = streamInfo.name,
            sourceScreen = sourceScreen,
            positionInList = positionInList,
            isDownloaded = isDownloaded
        )
    }

    /**
     * Log when playback starts successfully.
     */
    fun logPlaybackStarted(isDownloaded: Boolean? = null) {
        V2AnalyticsLoggerPlayback.logPlaybackStarted(isDownloaded)
    }

    /**
     * Log when audio stream buffering begins.
     */
    fun logPlaybackBuffering(): String? {
        // Returns the playback logger's value unchanged so the caller can hold on to it.
        return V2AnalyticsLoggerPlayback.logPlaybackBuffering()
    }

    /**
     * Log when buffering ends (stream resumes).
     */
    fun logPlaybackBufferEnded() {
        V2AnalyticsLoggerPlayback.logPlaybackBufferEnded()
    }

    /**
     * Log when audio playback stops (any reason).
     */
    fun logPlaybackStopped(
        stopReason: V2StopReason,
        endSession: Boolean = true
    ) {
        // endSession defaults to true, so a direct call closes the playback session unless the
        // caller says otherwise.
        V2AnalyticsLoggerPlayback.logPlaybackStopped(stopReason, endSession)
    }

    /**
     * Log when audio playback stops, mapping StreamEvent.State to V2StopReason.
     * A pause keeps the playback session open.
     *
     * @param state The new StreamEvent.State after stop
     */
    fun logPlaybackStoppedFromEvent(state: StreamEvent.State) {
        // States that are not a stop (such as playing or buffering) return before anything is
        // logged, so this is safe to call on every state change.
        val stopReason = when (state) {
            // Pause and stop both count as user action; endSession is what tells them apart.
            StreamEvent.State.PAUSED, StreamEvent.State.STOPPED -> V2StopReason.USER_ACTION
            StreamEvent.State.END -> V2StopReason.COMPLETED
            StreamEvent.State.ERROR -> V2StopReason.ERROR
            else -> return // Don't log for non-stop states
        }
        // Only a pause keeps the playback session open, so resuming continues the same session;
        // stop, end and error all close it.
        logPlaybackStopped(stopReason, endSession = state != StreamEvent.State.PAUSED)
    }

    /**
     * Check playback progress and fire milestone events if needed.
     */
    fun checkAndLogMilestone(currentPositionMs: Long, totalDurationMs: Long) {
        // Forwards raw positions in milliseconds; the playback logger decides whether a milestone
        // was crossed.
        V2AnalyticsLoggerPlayback.logPlaybackMilestone(currentPositionMs, totalDurationMs)
    }

    /**
     * Log when playback encounters an error.
     */
    fun logPlaybackError(
        errorType: V2PlaybackErrorType,
        errorCode: String,
        errorMessage: String,
        retryCount: Int? = null
    ) {
        V2AnalyticsLoggerPlayback.logPlaybackError(errorType, errorCode, errorMessage, retryCount)
    }

    /**
     * Update the played duration of the current playback session.
     */
    fun updatePlayedDuration() {
        // Refreshes the session's played duration from its own state; setPlayedDuration is the way
        // to impose a value instead.
        V2PlaybackSession.updatePlayedDuration()
    }

    /**
     * Set the played duration directly.
     *
     * @param seconds Duration in seconds
     */
    fun setPlayedDuration(seconds: Int) {
        // Overwrites the session value outright rather than adding to it; the next backgrounded
        // event reports exactly this number.
        V2PlaybackSession.setPlayedDurationSeconds(seconds)
    }

    /**
     * Check if playback is active.
     *
     * @return true if playback is currently active
     */
    val isPlaybackActive: Boolean
        get() = V2PlaybackSession.isPlaybackActive

    // MARK: - Home Screen Events

    /**
     * Log Home Screen Content Load Complete.
     */
    fun logHomeContentLoaded(
        loadTimeMs: Int,
        recommendedStationsCount: Int,
        recommendedPodcastsCount: Int,
        favoritesCount: Int,
        contentStatus: V2ContentStatus,
        hasCarousels: Boolean? = null
    ) {
        V2AnalyticsLoggerPlayback.logHomeContentLoaded(
            loadTimeMs, recommendedStationsCount, recommendedPodcastsCount,
            favoritesCount, contentStatus, hasCarousels
        )
    }

    /**
     * Log Home Screen Content Click.
     */
    fun logHomeItemClicked(
        itemType: V2ContentType,
        itemId: String,
        itemName: String,
        sectionName: V2SectionName,
        positionIndex: Int,
        carouselName: String? = null
    ) {
        V2AnalyticsLoggerPlayback.logHomeItemClicked(
            itemType, itemId, itemName, sectionName, positionIndex, carouselName
        )
    }

    // MARK: - Engagement Events

    /**
     * Log Station Follow.
     */
    fun logStationFavorited(
        station: Station,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        totalStationFavorites: Int,
        hadPlayback: Boolean? = null
    ) {
        // A null station id or name is sent as an empty string, so the event is logged even for an
        // incomplete Station.
        V2AnalyticsLoggerEngagement.logStationSubscribed(
            stationId = station.id ?: "",
            stationName = station.name ?: "",
            sourceScreen = sourceScreen,
            totalStationFavorites = totalStationFavorites,
            hadPlayback = hadPlayback
        )
    }

    /**
     * Log Station Unfollow.
     */
    fun logStationUnfavorited(
        station: Station,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        totalStationFavorites: Int,
        daysSinceFavorited: Int? = null
    ) {
        // daysSinceFavorited is passed through as daysSinceSubscribed, and null ids and names
        // become empty strings as in the follow event.
        V2AnalyticsLoggerEngagement.logStationUnsubscribed(
            stationId = station.id ?: "",
            stationName = station.name ?: "",
            sourceScreen = sourceScreen,
            totalStationFavorites = totalStationFavorites,
            daysSinceFavorited = daysSinceFavorited
        )
    }

    /**
     * Log Podcast Follow.
     */
    fun logPodcastFavorited(
        channel: Channel,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        totalPodcastFavorites: Int
    ) {
        // Unlike the unfollow event, the follow event requires a total podcast favorites count.
        V2AnalyticsLoggerEngagement.logPodcastSubscribed(
            channelId = channel.id ?: "",
            channelName = channel.name ?: "",
            sourceScreen = sourceScreen,
            totalPodcastFavorites = totalPodcastFavorites
        )
    }

    /**
     * Log Podcast Unfollow.
     */
    fun logPodcastUnfavorited(
        channel: Channel,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        totalPodcastFavorites: Int? = null,
        daysSinceFavorited: Int? = null
    ) {
        // The total count may be null here, while the follow event always sends one.
        V2AnalyticsLoggerEngagement.logPodcastUnsubscribed(
            channelId = channel.id ?: "",
            channelName = channel.name ?: "",
            sourceScreen = sourceScreen,
            totalPodcastFavorites = totalPodcastFavorites,
            daysSinceFavorited = daysSinceFavorited
        )
    }

    // MARK: - Share Events

    /**
     * Log Share Attempt.
     */
    fun logShareInitiated(
        contentType: V2ContentType,
        contentId: String,
        contentTitle: String,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen
    ) {
        V2AnalyticsLoggerEngagement.logShareInitiated(
            contentType, contentId, contentTitle, sourceScreen
        )
    }

    /**
     * Log Share Completion.
     */
    fun logShareCompleted(
        contentType: V2ContentType,
        contentId: String,
        shareMethod: V2ShareMethod
    ) {
        V2AnalyticsLoggerEngagement.logShareCompleted(contentType, contentId, shareMethod)
    }

    // MARK: - Download Events

    /**
     * Log Download Start.
     */
    fun logDownloadStarted(
        stream: Stream,
        sourceScreen: V2ScreenName = V2AnalyticsSession.currentScreen,
        fileSizeMb: Float? = null
    ) {
        // A null stream id or name becomes an empty string; the file size stays null when unknown.
        V2AnalyticsLoggerEngagement.logDownloadStarted(
            streamId = stream.id ?: "",
            contentName = stream.name ?: "",
            sourceScreen = sourceScreen,
            fileSizeMb = fileSizeMb
        )
    }

    /**
     * Log Download Completion.
     */
    fun logDownloadCompleted(
        streamId: String,
        fileSizeMb: Float,
        downloadDurationSeconds: Int
    ) {
        V2AnalyticsLoggerEngagement.logDownloadCompleted(
            streamId, fileSizeMb, downloadDurationSeconds
        )
    }

    /**
     * Log Download Failure.
     */
    fun logDownloadFailed(
        streamId: String,
        errorType: V2DownloadErrorType,
        errorMessage: String,
        progressPercent: Int? = null
    ) {
        V2AnalyticsLoggerEngagement.logDownloadFailed(
            streamId, errorType, errorMessage, progressPercent
        )
    }

    // MARK: - Notification Events

    /**
     * Log Notification Receipt.
     */
    fun logNotificationReceived(
        notificationId: String,
        notificationType: V2NotificationType,
        contentId: String? = null
    ) {
        V2AnalyticsLoggerEngagement.logNotificationReceived(
            notificationId, notificationType, contentId
        )
    }

    /**
     * Log Notification Click.
     */
    fun logNotificationClicked(
        notificationId: String,
        notificationType: V2NotificationType,
        contentId: String? = null,
        hoursSinceReceived: Float? = null
    ) {
        V2AnalyticsLoggerEngagement.logNotificationClicked(
            notificationId, notificationType, contentId, hoursSinceReceived
        )
    }

    // MARK: - Settings Events

    /**
     * Log Setting Change.
     */
    fun logSettingChanged(
        settingName: V2SettingName,
        oldValue: String,
        newValue: String
    ) {
        // Both values are sent as strings, so callers convert non-string settings before calling.
        V2AnalyticsLoggerEngagement.logSettingChanged(settingName, oldValue, newValue)
    }

    /**
     * Log Setting Change (simplified, old value reported as "unknown").
     */
    fun logSettingChanged(
        settingName: V2SettingName,
        newValue: String
    ) {
        // The old value is not tracked by this overload, so the literal "unknown" is sent in its
        // place.
        V2AnalyticsLoggerEngagement.logSettingChanged(settingName, "unknown", newValue)
    }

    // MARK: - Error Events

    /**
     * Log Network Error.
     */
    fun logNetworkError(
        endpoint: String,
        errorCode: String,
        errorType: V2NetworkErrorType
    ) {
        V2AnalyticsLoggerEngagement.logErrorNetwork(endpoint, errorCode, errorType)
    }

    /**
     * Log API Error.
     */
    fun logApiError(
        endpoint: String,
        statusCode: Int,
        errorMessage: String
    ) {
        V2AnalyticsLoggerEngagement.logErrorApi(endpoint, statusCode, errorMessage)
    }

    // MARK: - Interaction Recording

    /**
     * Record a user interaction in the analytics session.
     */
    fun recordInteraction() {
        // Records the interaction in the session only; no event is sent.
        V2AnalyticsSession.recordInteraction()
    }

    // MARK: - Session Info

    /**
     * Get current V2 session ID.
     */
    val sessionId: String
        get() = V2AnalyticsSession.getOrCreateSessionId()

    /**
     * Get current playback session ID.
     */
    val playbackSessionId: String?
        get() = V2PlaybackSession.playbackSessionId
}
