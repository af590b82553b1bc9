package com.garmefen.play.statistics.v2

import android.util.Log
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamEvent.State
import com.garmefen.play.media.StreamInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * V2 Analytics Integration
 *
 * Integrates V2 analytics events with existing player state changes.
 * This class subscribes to PlayerManager's event streams and logs
 * appropriate analytics events based on state transitions.
 *
 * Key responsibilities:
 * - Subscribe to PlayerManager stream events for state transitions
 * - Track playback lifecycle (requested → started → paused/stopped)
 * - Log buffering events (excluding initial buffering)
 * - Log stop events based on player state
 * - Log milestones during playback
 * - Log app open/close events
 */
object V2AnalyticsIntegration {
    private const val TAG = "V2AnalyticsInt"

    private var subscriptions: CompositeDisposable? = null
    private var isInitialized = false

    // State tracking
    @Volatile
    private var previousStreamState: State? = null
    @Volatile
    private var previousStreamId: String? = null
    @Volatile
    private var isBufferingAfterStart = false

    /**
     * Initialize V2 analytics integration.
     * Call this once during app startup.
     *
     * This method is idempotent - subsequent calls will be ignored.
     */
    @Synchronized
    fun initialize() {
        if (isInitialized) {
            Log.d(TAG, "Already initialized")
            return
        }

        Log.d(TAG, "Initializing V2 Analytics Integration")

        // Initialize core analytics
        V2Analytics.initialize()

        // Log first launch
        V2Analytics.logFirstLaunch()

        // Subscribe to player events
        subscribeToPlayerEvents()

        // This is set only after subscribing. Together with the synchronized method, concurrent
        // calls cannot subscribe twice.
        isInitialized = true
        Log.d(TAG, "V2 Analytics Integration initialized")
    }

    private fun subscribeToPlayerEvents() {
        // Previous subscriptions are disposed first, so subscribing again never delivers each
        // event twice.
        subscriptions?.dispose()
        subscriptions = CompositeDisposable()

        // Subscribe to stream events
        subscriptions?.add(
            PlayerManager.instance.subscribeToStreamEvents()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(
                    { event -> handleStreamEvent(event) },
                    { e -> Log.e(TAG, "Error handling stream event", e) }
                )
        )

        // Subscribe to progress events (for milestone tracking)
        subscriptions?.add(
            PlayerManager.instance.progressEventsSubject
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(
                    { event -> handleProgressEvent(event) },
                    { e -> Log.e(TAG, "Error handling progress event", e) }
                )
        )

        // Subscribe to sleep timer events for timer expiry
        subscriptions?.add(
            PlayerManager.instance.sleepTimerEventsSubject
                .observeOn(Schedulers.computation())
                .subscribe(
                    { event ->
                        if (event.isDone) {
                            // Only a finished timer counts as a stop. Other timer events are
                            // ignored.
                            V2Analytics.logPlaybackStopped(V2StopReason.SLEEP_TIMER)
                        }
                    },
                    { e -> Log.e(TAG, "Error handling sleep timer event", e) }
                )
        )
    }

    /**
     * Stream events arrive on computation threads. Serializing keeps the read-compare-update of
     * the previous state atomic for each event.
     */
    @Synchronized
    internal fun handleStreamEvent(event: StreamEvent) {
        val stream = event.stream
        // Null-stream events return before the state update, so they leave the tracked state
        // untouched.
        if (stream == null) {
            Log.w(TAG, "handleStreamEvent: stream is null, ignoring event")
            return
        }

        val newState = event.state
        val currentStreamId = stream.id

        // Detect state transitions
        when (newState) {
            // A repeat PREPARING for the same stream is skipped while the previous state is
            // active, such as STARTED, PAUSED or PREPARING. It is logged on the first event
            // (previous state null), after NONE, STOPPED, END or ERROR, or when the stream id
            // changes.
            State.PREPARING -> {
                // Skip if same stream and not transitioning from terminal/idle state
                if (currentStreamId == previousStreamId &&
                    previousStreamState != null &&
                    previousStreamState != State.NONE &&
                    previousStreamState != State.STOPPED &&
                    previousStreamState != State.END &&
                    previousStreamState != State.ERROR) {
                    Log.d(TAG, "  PREPARING - SKIPPING logPlaybackRequested (conditions not met)")
                } else {
                    Log.d(TAG, "  PREPARING - calling logPlaybackRequested")
                    logPlaybackRequested(stream)
                }
                // A new preparation discards any buffering flag from the previous stream.
                isBufferingAfterStart = false
            }

            // Branch order matters. PREPARING means a new session, PAUSED means a resumed session,
            // and a pending buffer flag means a mid-buffer recovery. Every path clears the flag.
            State.STARTED -> {
                // Check if this is a resume from pause or a new start
                if (previousStreamState == State.PREPARING) {
                    // New playback session starting
                    Log.d(TAG, "  STARTED - calling V2Analytics.logPlaybackStarted()")
                    @Suppress("DEPRECATION")
                    V2Analytics.logPlaybackStarted()
                    isBufferingAfterStart = false
                } else if (previousStreamState == State.PAUSED) {
                    // Resume the existing playback session with segment tracking
                    Log.d(TAG, "  STARTED after PAUSED - resuming playback session")
                    V2PlaybackSession.resumePlaybackDuration()
                    isBufferingAfterStart = false
                } else if (isBufferingAfterStart) {
                    // Resuming from mid-buffer
                    V2Analytics.logPlaybackBufferEnded()
                    isBufferingAfterStart = false
                } else {
                    // Regular start
                    V2Analytics.logPlaybackStarted()
                    isBufferingAfterStart = false
                }
            }

            State.PAUSED -> {
                Log.d(TAG, "  PAUSED - logging playback_stopped with USER_ACTION")
                V2Analytics.logPlaybackStoppedFromEvent(newState)
            }

            State.STOPPED -> {
                Log.d(TAG, "  STOPPED - logging playback_stopped with USER_ACTION")
                V2Analytics.logPlaybackStoppedFromEvent(newState)
            }

            State.END -> {
                Log.d(TAG, "  END - logging playback_stopped with COMPLETED")
                V2Analytics.logPlaybackStoppedFromEvent(newState)
            }

            State.ERROR -> {
                Log.d(TAG, "  ERROR - logging playback_error and playback_stopped")
                V2Analytics.logPlaybackError(
                    V2PlaybackErrorType.UNKNOWN,
                    "STREAM_ERROR",
                    "Playback error occurred"
                )
                // The error event is logged before the stop event.
                V2Analytics.logPlaybackStoppedFromEvent(newState)
            }

            else -> {
                // Other states are ignored
            }
        }

        // These must be updated after the when block, because every branch compares against the
        // previous event. States ignored by the else branch are recorded too, so one of them
        // between PREPARING and STARTED sends STARTED to the later branches.
        previousStreamState = newState
        previousStreamId = currentStreamId
    }

    private fun logPlaybackRequested(stream: StreamInfo) {
        V2Analytics.logPlaybackRequested(
            streamInfo = stream,
            sourceScreen = V2Analytics.currentScreen
        )
    }

    internal fun handleProgressEvent(event: ProgressEvent) {
        val stream = event.stream
        if (stream == null) {
            return
        }

        // Only track milestones for on-demand content
        if (stream.live) {
            // Live streams have no fixed length, so no milestones are checked for them.
            return
        }

        // Position and duration are in seconds. For example, position 90 and duration 300 become
        // 90000 ms of 300000 ms.
        val positionMs = event.position * 1000L // Convert to ms
        val totalMs = stream.duration * 1000L

        // With a duration of zero or less, both milestone checks and played-duration updates are
        // skipped.
        if (totalMs > 0) {
            V2Analytics.checkAndLogMilestone(positionMs, totalMs)

            // Update played duration
            V2Analytics.setPlayedDuration(event.position.toInt())
        }
    }

    /**
     * Call this when the app comes to the foreground to log app open
     * @param notificationSource Optional notification source if opened via notification
     * @param deepLinkSource Optional deep link source if opened via deep link
     */
    fun onAppForeground(
        notificationSource: String? = null,
        deepLinkSource: String? = null
    ) {
        // Make sure the first open timestamp is recorded
        V2AnalyticsSession.ensureFirstOpenTimestamp()

        // This captures whether playback is active at the moment of foregrounding.
        val isInActiveSession = PlayerManager.instance.isPlaying

        V2Analytics.logAppOpened(
            isAudioPlaying = isInActiveSession,
            notificationSource = notificationSource,
            deepLinkSource = deepLinkSource
        )
        V2Analytics.logReturnMilestones()
    }

    /**
     * Call this when the app goes to the background to log app close
     */
    fun onAppBackground() {
        val isInActiveSession = PlayerManager.instance.isPlaying
        val currentStream = PlayerManager.instance.currentStream

        V2Analytics.logAppBackgrounded(isInActiveSession, currentStream)
    }

    /**
     * Call this when buffering starts (only after playback started)
     */
    @Synchronized
    fun onBufferingStarted() {
        // Buffering is logged only once a playback session has started. Repeated start calls log
        // once until buffering ends.
        if (V2PlaybackSession.hasPlaybackStarted() && !isBufferingAfterStart) {
            isBufferingAfterStart = true
            V2Analytics.logPlaybackBuffering()
        }
    }

    /**
     * Call this when buffering ends
     */
    @Synchronized
    fun onBufferingEnded() {
        // An end is logged only if a start was logged, so unmatched or repeated calls do nothing.
        if (isBufferingAfterStart) {
            V2Analytics.logPlaybackBufferEnded()
            isBufferingAfterStart = false
        }
    }

    /**
     * Cleanup resources
     */
    fun dispose() {
        subscriptions?.dispose()
        subscriptions = null
        // Clearing the flag lets initialize run again, which subscribes again and repeats the
        // first-launch call.
        isInitialized = false
    }
}
