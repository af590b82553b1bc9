package com.garmefen.play.statistics.v2

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * V2PlaybackSession
 * 
 * Manages V2 stable playback session state and event tracking.
 * Tracks:
 * - playback_session_id: Stable UUID for entire playback session
 * - Session state (play, pause, resume, buffering)
 * - Milestone tracking
 * - Buffer event tracking
 */
object V2PlaybackSession {
    
    // ========== Session State ==========
    
    // Playback session ID (stable UUID)
    @Volatile
    var playbackSessionId: String? = null
        /**
         * Only startPlaybackSession sets this and only endPlaybackSession clears it, so null means
         * no session.
         */
        private set
    
    // Time tracking for latency metrics
    @Volatile
    private var playbackRequestedTime: Long = 0  // When play was triggered
    
    @Volatile
    private var playbackStartedTime: Long = 0  // When audio actually started
    
    /**
     * Gets time to first audio in milliseconds
     * Returns 0 if playback hasn't started yet or if timing is not available
     * Calculates: playbackStartedTime - playbackRequestedTime
     */
    fun getTimeToFirstAudioMs(): Int {
        // Zero marks an unset timestamp, so the result is 0 until both request and first audio are
        // recorded; a negative gap is clamped to 0.
        return if (playbackRequestedTime == 0L || playbackStartedTime == 0L) {
            0
        } else {
            ((playbackStartedTime - playbackRequestedTime).toInt()).coerceAtLeast(0)
        }
    }
    
    fun getSecondsSincePlayRequested(): Int {
        // Before any play request this returns 0; otherwise whole seconds are truncated, so 2,999
        // ms gives 2.
        if (playbackRequestedTime == 0L) return 0
        val now = System.currentTimeMillis()
        return ((now - playbackRequestedTime) / 1000).toInt()
    }
    
    // Current playback state
    @Volatile
    var currentStreamId: String? = null
        private set
    
    @Volatile
    var currentStationId: String? = null
        private set
    
    @Volatile
    var currentStreamType: V2StreamType = V2StreamType.LIVE
        private set
    
    @Volatile
    var currentContentName: String? = null
        private set
    
    @Volatile
    var sourceScreen: V2ScreenName = V2ScreenName.UNKNOWN
        private set
    
    @Volatile
    var isPlaybackActive: Boolean = false
        private set
    
    @Volatile
    private var hasPlaybackStarted: Boolean = false
    
    fun hasPlaybackStarted(): Boolean = hasPlaybackStarted
    
    // Buffer tracking
    @Volatile
    var currentBufferEventId: String? = null
        private set
    
    @Volatile
    private var bufferStartTime: Long = 0
    
    @Volatile
    private var totalBufferTimeMs: Long = 0
    
    @Volatile
    var bufferCount: Int = 0
        private set
    
    // Milestone tracking - track milestones reached in current session only
    // Per-playback-session, not per-station
    // This prevents duplicate milestone logging for the same playback session
    private val milestonesReachedThisSession = ConcurrentHashMap<V2Milestone, Boolean>()
    
    // Track which listen milestones (threshold in seconds) have been emitted in the current session
    private val listenMilestonesEmitted = ConcurrentHashMap<Int, Boolean>()
    
    // Current played duration in seconds - updated incrementally
    @Volatile
    private var playedDurationSeconds: Int = 0
    
    // Last time we updated played duration
    @Volatile
    private var lastPlayedDurationUpdateTime: Long = 0
    
    /**
     * Starts a new playback session
     * Generates a new playback_session_id and resets all session state
     */
    @Synchronized
    fun startPlaybackSession(
        streamId: String,
        stationId: String,
        streamType: V2StreamType,
        contentName: String,
        sourceScreen: V2ScreenName
    ): String {
        // Ensure any existing session is properly ended first
        if (isPlaybackActive) {
            // Ending first flushes played duration and clears buffer and milestone state, so
            // nothing leaks into the new session.
            endPlaybackSession()
        }
        
        // Generate new playback session ID
        playbackSessionId = UUID.randomUUID().toString()
        
        // Initialize time tracking (for latency metrics)
        playbackRequestedTime = System.currentTimeMillis()
        // Stays 0 until markPlaybackStarted, so time to first audio reads 0 meanwhile.
        playbackStartedTime = 0 // Will be set when playback actually starts
        
        // Set current state
        currentStreamId = streamId
        currentStationId = stationId
        currentStreamType = streamType
        currentContentName = contentName
        this.sourceScreen = sourceScreen
        isPlaybackActive = true
        hasPlaybackStarted = false
        
        // Reset buffer tracking
        currentBufferEventId = null
        bufferStartTime = 0
        totalBufferTimeMs = 0
        bufferCount = 0
        
        // Reset milestone tracking for this playback session
        milestonesReachedThisSession.clear()
        
        // Reset listen milestones tracking for this playback session
        listenMilestonesEmitted.clear()
        
        // Ensure play timing flags are reset for this playback session
        playedDurationSeconds = 0
        lastPlayedDurationUpdateTime = 0
        
        // Assigned above while holding the lock, so it cannot be null here.
        return playbackSessionId!!
    }
    
    /**
     * Marks when actual playback (audio stream) starts
     * This is different from playbackRequestedTime which marks when play was triggered
     * Used for accurate time_to_first_audio_ms calculation
     */
    @Synchronized
    fun markPlaybackStarted() {
        // Only the first call records first-audio time, so later calls do not shift the latency
        // metric; every call still restarts the duration clock.
        if (!hasPlaybackStarted) {
            playbackStartedTime = System.currentTimeMillis()
            hasPlaybackStarted = true
        }
        // Reset played duration tracking start time when playback starts
        lastPlayedDurationUpdateTime = System.currentTimeMillis()
    }
    
    /**
     * Ends the current playback session
     * Resets all session state, including playback_session_id
     */
    @Synchronized
    fun endPlaybackSession() {
        // Calculate final played duration before ending
        updatePlayedDuration()
        
        // The duration flushed above is zeroed below, so callers needing the final value must read
        // it before ending.
        playbackSessionId = null
        
        // Reset time tracking
        playbackRequestedTime = 0
        playbackStartedTime = 0
        
        currentStreamId = null
        currentStationId = null
        currentContentName = null
        isPlaybackActive = false
        hasPlaybackStarted = false
        currentBufferEventId = null
        bufferStartTime = 0
        totalBufferTimeMs = 0
        bufferCount = 0
        // Listen milestones survive this and are cleared only when the next session starts.
        milestonesReachedThisSession.clear()
        playedDurationSeconds = 0
        lastPlayedDurationUpdateTime = 0
        // listenMilestonesEmitted is not cleared here
    }
    
    /**
     * Pauses played duration tracking (call when playback pauses)
     */
    @Synchronized
    fun pausePlaybackDuration() {
        updatePlayedDuration() // Save accumulated duration before pausing
        // Zero stops accumulation: updatePlayedDuration adds nothing until resume,
        // markPlaybackStarted, endBuffering or setPlayedDurationSeconds sets a time again.
        lastPlayedDurationUpdateTime = 0 // Stop tracking time until resume
    }
    
    /**
     * Resumes played duration tracking (call when playback resumes)
     */
    @Synchronized
    fun resumePlaybackDuration() {
        // Reset last update time to current time to start counting from now
        lastPlayedDurationUpdateTime = System.currentTimeMillis()
    }
    
    /**
     * Starts a new buffer event
     */
    @Synchronized
    fun startBuffering(): String {
        // Before switching state, update played duration with accumulated playing time
        updatePlayedDuration()
        
        // Duration was flushed before this id is set because isBuffering() would otherwise block
        // the flush.
        currentBufferEventId = UUID.randomUUID().toString()
        bufferStartTime = System.currentTimeMillis()
        // Counts every call; a second start without an end replaces the id and restarts the timer
        // without adding the earlier span to the total.
        bufferCount++
        return currentBufferEventId!!
    }
    
    /**
     * Ends the current buffer event and calculates buffer time
     * @return Pair of (bufferEventId, bufferTimeMs); bufferEventId is null if no buffer was active
     */
    @Synchronized
    fun endBuffering(): Pair<String?, Int> {
        val eventId = currentBufferEventId
        // Without an active buffer this reports 0 ms and a null event id.
        val bufferTime = if (bufferStartTime > 0) {
            (System.currentTimeMillis() - bufferStartTime).toInt()
        } else 0
        
        totalBufferTimeMs += bufferTime
        currentBufferEventId = null
        bufferStartTime = 0
        
        // Restart listen-time tracking after buffering ends.
        lastPlayedDurationUpdateTime = System.currentTimeMillis()
        
        return Pair(eventId, bufferTime)
    }
    
    /**
     * Checks if currently buffering
     */
    fun isBuffering(): Boolean = currentBufferEventId != null
    
    /**
     * Gets total buffer time for the session
     */
    fun getTotalBufferTimeMs(): Int = totalBufferTimeMs.toInt()
    
    /**
     * Updates the accumulated played duration based on current playback state
     * Should be called periodically during playback (e.g., when state changes, on pause, on end)
     */
    @Synchronized
    fun updatePlayedDuration() {
        // Only update duration if:
        // - playback has started
        // - we're not buffering
        // - we have a previous update time
        if (hasPlaybackStarted && !isBuffering() && lastPlayedDurationUpdateTime > 0) {
            val currentTime = System.currentTimeMillis()
            val elapsedMs = currentTime - lastPlayedDurationUpdateTime
            // Sub-second remainders carry over because the clock advances only by the whole seconds
            // counted: three calls 1,500 ms apart add 4 seconds, with 500 ms still pending.
            val elapsedSeconds = (elapsedMs / 1000).toInt()
            playedDurationSeconds += elapsedSeconds
            lastPlayedDurationUpdateTime += elapsedSeconds * 1000L
        }
    }
    
    /**
     * Gets the current accumulated played duration in seconds
     * Automatically updates the duration before returning
     */
    fun getPlayedDurationSeconds(): Int {
        // Update duration before returning
        updatePlayedDuration()
        // Not synchronized itself; the update above takes the lock.
        return playedDurationSeconds
    }
    
    /**
     * Sets the played duration in seconds and restarts duration tracking from now
     */
    @Synchronized
    fun setPlayedDurationSeconds(seconds: Int) {
        // Overrides the accumulated value; restarting the clock keeps time before this call from
        // being added again.
        playedDurationSeconds = seconds
        lastPlayedDurationUpdateTime = System.currentTimeMillis()
    }
    
    /**
     * Checks if a listen milestone has been emitted in this session
     */
    fun hasListenMilestoneBeenEmitted(thresholdSeconds: Int): Boolean {
        // An absent threshold counts as not emitted.
        return listenMilestonesEmitted[thresholdSeconds] ?: false
    }
    
    /**
     * Marks a listen milestone as emitted in this session
     */
    fun markListenMilestoneEmitted(thresholdSeconds: Int) {
        // Stays set across endPlaybackSession; cleared only by startPlaybackSession.
        listenMilestonesEmitted[thresholdSeconds] = true
    }
    
    /**
     * Checks if a milestone has already been reached in this session (for specific playback session)
     */
    fun hasMilestoneBeenReachedThisSession(milestone: V2Milestone): Boolean {
        return milestonesReachedThisSession[milestone] == true
    }
    
    /**
     * Marks a milestone as reached in this session (for specific playback session)
     * Note: This is per-session tracking, separate from per-stream milestone tracking in V2AnalyticsSession
     */
    fun markMilestoneReached(milestone: V2Milestone) {
        milestonesReachedThisSession[milestone] = true
    }
    
    /**
     * Calculates which milestone should be logged based on current position
     * Returns the highest milestone that should be logged but hasn't been logged yet for this stream
     */
    fun calculateMilestoneToLog(
        currentPositionMs: Long,
        totalDurationMs: Long
    ): V2Milestone? {
        // Zero or negative total duration gives no usable percentage, so no milestone.
        if (totalDurationMs <= 0) return null
        
        // Truncated: 45,000 of 60,000 ms gives 75; positions past the end exceed 100 and still
        // match PERCENT_100.
        val percent = ((currentPositionMs.toFloat() / totalDurationMs.toFloat()) * 100).toInt()
        
        // Determine which milestone should be logged (highest one that hasn't been logged yet)
        val milestonesToCheck = listOf(
            100 to V2Milestone.PERCENT_100,
            75 to V2Milestone.PERCENT_75,
            50 to V2Milestone.PERCENT_50,
            25 to V2Milestone.PERCENT_25
        )
        
        // Highest first: a jump from 10% to 80% returns PERCENT_75; lower unmarked ones come back
        // one per later call.
        for ((threshold, milestone) in milestonesToCheck) {
            // Nothing is marked here; the caller must call markMilestoneReached or the same
            // milestone returns again.
            if (percent >= threshold && !hasMilestoneBeenReachedThisSession(milestone)) {
                // Also check if this milestone has already been logged for this stream in V2AnalyticsSession
                if (!V2AnalyticsSession.hasMilestoneBeenLogged(
                        currentStreamId ?: "",
                        milestone
                    )
                ) {
                    // Also skipped when V2AnalyticsSession already logged it for the current
                    // stream.
                    return milestone
                }
            }
        }
        
        return null
    }
}
