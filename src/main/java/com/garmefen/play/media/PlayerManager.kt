/*
 * Coordinates playback of one current stream, either locally or on a Cast receiver, and publishes
 * its state to the rest of the app. For local playback, commands go out as StreamAction values on
 * streamActionsSubject. For Cast, they go to the session's RemoteMediaClient, whose status
 * callbacks flow back in as StreamEvents through updateEntry. updateEntry stores listening
 * progress, updates currentStream and currentState, and replays the latest event to subscribers.
 * initialize must run first so that the Cast listeners exist before any Cast session connects. The
 * class also runs a sleep timer that ends in pause and schedules wake-up alarms with AlarmManager.
 */
package com.garmefen.play.media

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.bus.DismissKeyboardEvent
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.services.alarm.AlarmReceiver
import com.garmefen.play.services.alarm.AlarmState
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2AnalyticsIntegration
import com.garmefen.play.ui.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PlayerManager: CastStateListener {

    companion object {
        val TAG = "PlayerManager"

        @JvmField val instance = PlayerManager()

        fun getInstance() = instance
    }

    /**
     * SystemClock.elapsedRealtime() at which the current Cast load started; 0 means no time is
     * being measured, so getListeningTime returns 0.
     */
    private var playStartTime: Long = 0L
    var currentStream: StreamInfo? = null
    var currentState: StreamEvent.State = StreamEvent.State.NONE
    private var playbackLocation: PlaybackLocation = PlaybackLocation.LOCAL
    /**
     * Commands for the local player. As a PublishSubject, it delivers only actions sent after a
     * subscriber attaches.
     */
    val streamActionsSubject: PublishSubject<StreamAction> = PublishSubject.create()
    /**
     * Holds only the last event, so a new subscriber gets the current state at once. It is exposed
     * read-only through subscribeToStreamEvents.
     */
    private val streamEventsSubject: ReplaySubject<StreamEvent> = ReplaySubject.createWithSize(1)
    val progressEventsSubject: ReplaySubject<ProgressEvent> = ReplaySubject.createWithSize(1)
    var alarmEventsSubject: ReplaySubject<AlarmEvent> = ReplaySubject.createWithSize(1)
    var sleepTimerEventsSubject: ReplaySubject<SleepTimerEvent> = ReplaySubject.createWithSize(1)
    var trackDataEventSubject: ReplaySubject<TrackDataEvent> = ReplaySubject.createWithSize(1)

    private var castSession: CastSession? = null
    private var castSessionSessionManagerListener: SessionManagerListener<CastSession>? = null
    private var remoteMediaCallback: RemoteMediaClient.Callback? = null
    /**
     * Cast reports the position and the duration in milliseconds; the position is sent on in whole
     * seconds, e.g. 65400 becomes 65. No progress is sent while the duration is 0 or unknown.
     */
    private val castProgressListener = RemoteMediaClient.ProgressListener { playPos, mi ->
        if (mi > 0) {
            updateProgress((ProgressEvent(currentStream, playPos / 1000)))
        }
        Log.d(TAG, "cast progress $playPos $mi")
    }
    var alarmState: AlarmState = AlarmState()
    var streamSpeedRatio = 1F
        private set

    var initialized: Boolean = false

    private var mainHandler: Handler? = null

    fun initialize() {
        // CastContext has to be used on the main thread, so setupCast is posted to the main
        // looper. initialized is set before setupCast has actually run.
        mainHandler = Handler(Looper.getMainLooper())
        mainHandler?.apply {
            post {
                setupCast()
            }
        }
        initialized = true
    }

    /**
     * A null argument steps to the next ratio in the cycle. The !! requires a current stream;
     * without one, this throws after the ratio has already been changed.
     */
    fun updateStreamSpeedRatio(speed: Float? = null) {
        this.streamSpeedRatio = speed ?: getNextSpeedRatio()
        streamActionsSubject.onNext(StreamAction(StreamAction.Action.SPEED_RATIO_UPDATED, currentStream!!))
    }

    /**
     * Cycles 0.5 → 1 → 1.5 → 2 → 0.5; any other value falls back to 1.
     */
    private fun getNextSpeedRatio(): Float {
        return when(streamSpeedRatio) {
            0.5F -> 1F
            1F -> 1.5F
            1.5F -> 2F
            2F -> 0.5F
            else -> 1F
        }
    }

    private fun setupCast() {
        Log.d(TAG, "setup cast")
        try {
            // Any failure here, including the shared CastContext being unavailable, is only
            // logged, and remoteMediaCallback stays null.
            val castContext = CastContext.getSharedInstance(Common.instance.context)
            // Must run before the next line, which dereferences the listener with !!.
            setupCastListener()
            castContext.sessionManager.addSessionManagerListener(castSessionSessionManagerListener!!, CastSession::class.java)
            remoteMediaCallback = object: RemoteMediaClient.Callback() {
                override fun onStatusUpdated() {
                    Log.d(TAG, "remoteMedia->onStatusUpdated " + castSession?.remoteMediaClient?.playerState)
                    // Maps receiver states onto StreamEvent states: BUFFERING becomes PREPARING,
                    // PLAYING becomes STARTED and IDLE becomes NONE. Any other state leaves the
                    // current state unchanged.
                    when(castSession?.remoteMediaClient?.playerState) {
                        MediaStatus.PLAYER_STATE_BUFFERING -> {
                            updateEntry(StreamEvent(currentStream, StreamEvent.State.PREPARING, 0L))
                            V2AnalyticsIntegration.onBufferingStarted()
                        }
                        MediaStatus.PLAYER_STATE_PLAYING -> {
                            updateEntry(StreamEvent(currentStream, StreamEvent.State.STARTED, 0L))
                            V2AnalyticsIntegration.onBufferingEnded()
                        }
                        MediaStatus.PLAYER_STATE_PAUSED -> updateEntry(StreamEvent(currentStream, StreamEvent.State.PAUSED, 0L))
                        MediaStatus.PLAYER_STATE_IDLE -> updateEntry(StreamEvent(currentStream, StreamEvent.State.NONE, 0L))
                    }
                }

            }
            Log.d(TAG, "finish cast setup")
        } catch (throwable: Throwable) {
            Log.e(TAG, "Could not init cast....")
        }
    }

    fun updateEntry(streamEvent: StreamEvent) {
        Log.d(TAG, "updateEntry ${streamEvent?.stream?.id} ${streamEvent.state.name}")
        streamEvent.stream?.apply {
            // Live streams store no progress. For other streams, PAUSED and ERROR store
            // position/duration, e.g. 30/120 = 0.25. END and STOPPED store 1.0 and delete any
            // downloaded file for the stream. All other states change nothing in storage.
            if (!live)  {
                if (streamEvent.state == StreamEvent.State.PAUSED || streamEvent.state == StreamEvent.State.ERROR)  {
                    StreamsManager.instance.updateStreamProgress(id, streamEvent.position / duration.toDouble())
                } else if (streamEvent.state == StreamEvent.State.END || streamEvent.state == StreamEvent.State.STOPPED)  {
                    StreamsManager.instance.updateStreamProgress(id, 1.0)
                    // The Realm instance is closed in finally, so it is released even if the write
                    // throws.
                    val realmInstance =  RealmManager.instance.newRealmInstance()
                    try {
                        realmInstance.writeBlocking {
                            val stream = this.query(Stream::class, "id == $0", id).first().find()
                            stream?.apply {
                                if (DownloadManager.instance.isStreamDownloaded(stream)) {
                                    waitingWifiToBeDownloaded = false
                                    DownloadManager.instance.deleteStreamFile(stream)
                                }
                            }
                        }
                    } finally {
                        realmInstance.close()
                    }
                }
            }

        }
        // State is assigned only after storage is updated, so subscribers see the stored progress.
        // A null stream in the event clears currentStream.
        currentStream = streamEvent.stream
        currentState = streamEvent.state
        streamEventsSubject.onNext(streamEvent)
    }

    fun subscribeToStreamEvents(): Observable<StreamEvent> {
        return streamEventsSubject
    }

    fun updateProgress(progressEvent: ProgressEvent) {
        progressEventsSubject.onNext(progressEvent)
    }

    fun playAlarmStream(stream: Stream) {
        onStreamSelected(stream)

        // A one-shot alarm is disabled after it fires and announced with an AlarmEvent. A
        // repeating alarm stays scheduled.
        if (!alarmState.isRepeat) {
            alarmState.disable()
            alarmEventsSubject.onNext(AlarmEvent())
        }
    }

    private var sleepTimerSubscription: Disposable? = null
    fun startSleepTimer(sleepMinutes: Long) {
        // Only one timer runs at a time: starting a new one disposes the previous one.
        sleepTimerSubscription?.dispose()
        sleepTimerSubscription =
            Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .takeWhile { it != sleepMinutes * 60 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.i(TAG, "Sleep timer: timePassed:" + it)
                    val event = SleepTimerEvent(sleepMinutes * 60 - it, SleepTimerEvent.Status.progress)
                    sleepTimerEventsSubject.onNext(event)
                }, {
                    Log.e(TAG, "Failed to observe timer", it)
                }, {
                    Log.i(TAG, "Sleep timer has been finished....")
                    val event = SleepTimerEvent(0, SleepTimerEvent.Status.done)
                    sleepTimerEventsSubject.onNext(event)
                    // Pausing happens only on completion. Cancelling through dispose skips this
                    // block, so playback continues.
                    instance.pause()
                })
    }

    fun cancelSleepTimer() {
        // Only stops the ticks; no done event is published.
        sleepTimerSubscription?.dispose()
    }

    fun onStreamSelected(stream: Stream) {
        // Streams without a URL are ignored.
        if (stream.url == null) return
        releaseDMPlayerIfLastStreamDailyMotion()

        // A different stream is handed to AdsManager as a new StreamInfo. The same stream either
        // brings up the player UI, if it is playing, or is resumed through AdsManager.
        if (stream.id != currentStream?.id) {
            AdsManager.instance.onStreamResumed(StreamInfo(stream))
        } else {
            if (isPlaying) {
                UIEventBus.instance.post(ShowPlayerEvent())
            } else {
                AdsManager.instance.onStreamResumed(currentStream)
            }
        }
    }

    fun releaseDMPlayerIfLastStreamDailyMotion() {
        try {
            if (Utils.isDailyMotion(currentStream)) {
                // Forced, so the stop happens even when the state is not STARTED. Any error here
                // is swallowed so that selection can go on.
                stop(true)
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * The stream becomes current and PREPARING before any player reports back, so isPlaying
     * stays false until STARTED arrives.
     */
    fun internalPlay(stream: StreamInfo?, serviceContext: Context? = null) {
        if (stream == null) {
            Log.d(TAG, "null stream")
            return
        }
        UIEventBus.instance?.post(DismissKeyboardEvent())
        currentStream = stream
        currentState = StreamEvent.State.PREPARING
        startServiceIfNeeded(serviceContext)
        // Records the playing time before the start is routed to Cast or to the local player.
        StreamsManager.instance.updateStreamPlayingTime(stream.id)

        if (playbackLocation == PlaybackLocation.CAST) {
            Log.d(TAG, "internal Play started -> load remoteMedia")
            loadRemoteMedia(stream, stream.progress, true)
        } else {
            Log.d(TAG, "internal Play started -> send PLAY action on bus")
            streamActionsSubject.onNext(StreamAction(StreamAction.Action.PLAY, stream))
        }
    }

    private fun startServiceIfNeeded(context: Context? = null) {
        try {
            // Uses the caller's context first, then the activity, then the application-wide
            // context.
            val localContext = context ?: MainActivity.activity ?: Common.instance.context
            val applicationContext = localContext.applicationContext
            val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val isServiceRunning = manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == MediaPlayerService::class.java.name }
            Log.d(TAG, "isServiceRunning: $isServiceRunning, ${MediaPlayerService.lastMediaSession}")
            // The service is started when no media session is recorded, or when it is not among
            // the running services.
            if (MediaPlayerService.lastMediaSession == null || !isServiceRunning) {
                Log.d(TAG, "starting service")
                val intent = Intent(applicationContext, MediaPlayerService::class.java)
                // On Android O and later, foreground start is used only for local playback where a
                // service context was passed or no activity exists. All other cases use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playbackLocation == PlaybackLocation.LOCAL && (context != null || MainActivity.activity == null)) {
                    ContextCompat.startForegroundService(applicationContext, intent)
                } else {
                    applicationContext.startService(intent)
                }
            }
        } catch (t: Throwable) {
            // Failures are reported and logged but not rethrown, so playback continues without the
            // service.
            StatisticsManager.instance.trackException("startServiceIfNeeded", t)
            Log.e("startServiceIfNeeded", t.message, t)
        }
    }

    fun stop(forceStop: Boolean = false) {
        // forceStop bypasses the isPlaying check, e.g. for a stream that is still PREPARING. With
        // no current stream, local stop sends nothing.
        if (isPlaying || forceStop) {
            if (playbackLocation == PlaybackLocation.CAST) {
                stopRemoteMedia()
            } else {
                currentStream?.let {
                    streamActionsSubject.onNext(StreamAction(StreamAction.Action.STOP, it))
                }
            }
        }
    }

    fun pause() {
        if (isPlaying) {
            if (playbackLocation == PlaybackLocation.CAST) {
                pauseRemoteMedia()
            } else {
                currentStream?.let {
                    streamActionsSubject.onNext(StreamAction(StreamAction.Action.PAUSE, it))
                    // Only the local path notifies AdsManager of the pause.
                    AdsManager.instance.onStreamPaused(currentStream)
                }
            }
        }
    }

    fun resume() {
        // Resuming is done entirely by AdsManager with the current stream, which may be null.
        AdsManager.instance.onStreamResumed(currentStream)
    }

    val isPlaying: Boolean
        get() = currentStream != null && currentState == StreamEvent.State.STARTED

    fun next() {
        if (currentStream == null) return
        // The neighbour is looked up asynchronously. A null result is ignored, and a found stream
        // goes through onStreamSelected with its same-stream rules.
        ChannelsManager.instance.getNextStream(currentStream!!) {
            if (it != null) {
                onStreamSelected(it)
            }
        }
    }

    fun prev() {
        if (currentStream == null) return
        ChannelsManager.instance.getPrevStream(currentStream!!) {
            if (it != null) {
                onStreamSelected(it)
            }
        }
    }

    fun seekTo(position: Long) {
        if (currentStream == null) return
        // The SEEK state is published before the seek is sent. updateEntry stores no progress for
        // SEEK.
        updateEntry(StreamEvent(currentStream, StreamEvent.State.SEEK, 0L, position))
        if (playbackLocation == PlaybackLocation.CAST) {
            // On Cast, the position is taken as seconds and converted to milliseconds in
            // seekRemoteMedia.
            seekRemoteMedia(position)
        } else {
            streamActionsSubject.onNext(StreamAction(StreamAction.Action.SEEK, currentStream!!, position))
        }
    }

    fun updateTrackData(event: TrackDataEvent) {
        trackDataEventSubject.onNext(event)
    }

    private fun setupCastListener() {
        // Started and resumed sessions connect. Ended sessions and failed starts or resumes
        // disconnect. Ending stops the remote media, and the remaining callbacks only log.
        castSessionSessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionEnded")
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                Log.d(TAG, "cast onSessionResumed")
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionResumeFailed")
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Log.d(TAG, "cast onSessionStarted")
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Log.d(TAG, "cast onSessionStartFailed")
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                Log.d(TAG, "cast onSessionStarting")
            }

            override fun onSessionEnding(session: CastSession) {
                Log.d(TAG, "cast onSessionEnding")
                session.remoteMediaClient?.stop()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d(TAG, "cast onSessionResuming")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                Log.d(TAG, "cast onSessionSuspended")
            }

            private fun onApplicationConnected(castSession: CastSession) {
                Log.d(TAG, "onApplicationConnected")
                // The session must be stored before loadRemoteMedia, which returns early while
                // castSession is null.
                this@PlayerManager.castSession = castSession
                playStartTime = SystemClock.elapsedRealtime()

                // Playback that is active or preparing moves to the receiver: the local player is
                // paused and the stream is loaded there from position 0 with autoplay.
                if (currentStream != null && (currentState == StreamEvent.State.STARTED || currentState == StreamEvent.State.PREPARING)) {
                    streamActionsSubject.onNext(StreamAction(StreamAction.Action.PAUSE, currentStream!!))
                    loadRemoteMedia(currentStream!!, 0, true)
                }
                playbackLocation = PlaybackLocation.CAST
            }

            private fun onApplicationDisconnected() {
                Log.d(TAG, "onApplicationDisconnected")
                // Set to LOCAL before internalPlay so that it takes the local branch instead of
                // loading remote media.
                playbackLocation = PlaybackLocation.LOCAL
                currentStream?.let {
                    if (currentState == StreamEvent.State.STARTED || currentState == StreamEvent.State.PREPARING) {
                        internalPlay(it)
                        streamActionsSubject.onNext(StreamAction(StreamAction.Action.PLAY, it))
                    } else {
                        streamActionsSubject.onNext(StreamAction(StreamAction.Action.PAUSE, it))
                    }
                }
                // Stops listening-time measurement until the next Cast load.
                playStartTime = 0L
            }
        }
    }

    override fun onCastStateChanged(newState: Int) {
        TODO("not implemented")
    }

    private fun loadRemoteMedia(stream: StreamInfo, position: Long, autoPlay: Boolean) {
        Log.d(TAG, "loadRemoteMedia")
        if (castSession == null) {
            Log.d(TAG, "cast session is null")
            return
        }
        // Reports STOPPED with the listening time measured so far, then restarts timing for the
        // new load. The event is only published: updateEntry would mark the stream that is about
        // to play as fully listened and delete its downloaded file.
        streamEventsSubject.onNext(StreamEvent(stream, StreamEvent.State.STOPPED, getListeningTime()))
        playStartTime = SystemClock.elapsedRealtime()
        castSession?.remoteMediaClient?.apply {
            // Removed first, so each load leaves one callback and one progress listener.
            unregisterCallback(remoteMediaCallback!!)
            registerCallback(remoteMediaCallback!!)
            removeProgressListener(castProgressListener)
            addProgressListener(castProgressListener, 1000)
            // The position is in seconds and Cast takes milliseconds, e.g. 90 becomes 90000.
            val mediaLoadOptions = MediaLoadOptions.Builder().setPlayPosition(position * 1000).setAutoplay(autoPlay).build()
            load(buildMediaInfo(stream), mediaLoadOptions)
            // PREPARING goes through updateEntry, which stores no progress for this state but
            // makes the stream current.
            updateEntry(StreamEvent(stream, StreamEvent.State.PREPARING, 0L))
        }
    }

    private fun buildMediaInfo(stream: StreamInfo): MediaInfo {
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, stream.name)
        // The stream name becomes the subtitle and the channel name the title, with an empty title
        // when the channel name is null.
        movieMetadata.putString(MediaMetadata.KEY_TITLE, stream.channelName ?: "")
        movieMetadata.addImage(WebImage(Uri.parse(stream.logo)))
        // Known audio and video types are turned into a MIME type from the type name; anything
        // else is sent as audio/mp3.
        val mimeType = when(stream.type) {
            "VORBIS", "AAC", "MP3", "OPUS" -> "audio/${currentStream!!.type}"
            "YOUTUBE", "MP4" -> "video/${currentStream!!.type}"
            else -> "audio/mp3"
        }
        val mediaInfo = MediaInfo.Builder(stream.url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(movieMetadata)
                .setStreamDuration(if (stream.duration > 0) stream.duration * 1000 else stream.duration)
                .build()
        return mediaInfo
    }

    private fun pauseRemoteMedia() {
        // Records the listening time so far, then resets the start time so that a later stop
        // reports 0.
        updateEntry(StreamEvent(currentStream, StreamEvent.State.PAUSED, getListeningTime()))
        playStartTime = 0L
        castSession?.remoteMediaClient?.stop()
    }

    private fun stopRemoteMedia() {
        updateEntry(StreamEvent(currentStream, StreamEvent.State.STOPPED, getListeningTime()))
        playStartTime = 0L
        castSession?.remoteMediaClient?.stop()
    }

    private fun seekRemoteMedia(pos: Long) {
        castSession?.remoteMediaClient?.seek(pos * 1000)
    }

    private fun getListeningTime(): Long {
        val elapsedTime = SystemClock.elapsedRealtime()
        val playerStartTime = playStartTime
        // Milliseconds since the Cast load, e.g. a start at 10000 and now 70000 gives 60000. A
        // negative result is reported as an error event but still returned.
        val listeningTime = if (playerStartTime > 0) elapsedTime - playerStartTime else 0
        if (listeningTime < 0) {
            val extra = "elapsedTime=$elapsedTime;playerStartTime=$playerStartTime"
            StatisticsManager.instance.trackExtraErrorPlayerEvent(extra,
                StreamEvent(currentStream, StreamEvent.State.ERROR, listeningTime)
            )
        }
        return listeningTime
    }

    fun alarmActive() = alarmState.isEnabled

    /**
     * Stores the state, then schedules or cancels the broadcast to AlarmReceiver. A one-shot alarm
     * uses request code 0 and each repeating weekday its Calendar day number, so that the days'
     * alarms don't replace each other; all of them are cancelled before the new state is set.
     */
    fun handleAlarm(context: Context, alarmState: AlarmState) {
        this.alarmState = alarmState
        val intentAlarm = Intent(context, AlarmReceiver::class.java)
        intentAlarm.putExtra("streamId", alarmState.streamId)
        intentAlarm.putExtra("streamUrl", alarmState.streamUrl)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intentAlarm,
            PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        (0..Calendar.SATURDAY).forEach {
            alarmManager.cancel(PendingIntent.getBroadcast(context, it, intentAlarm, PendingIntent.FLAG_IMMUTABLE))
        }
        if (alarmState.isEnabled) {
            if (!alarmState.isRepeat) {
                alarmManager[AlarmManager.RTC_WAKEUP, alarmState.alarmDate!!.timeInMillis] = pendingIntent
            } else {
                alarmState.repeatCalendarDays.forEach {
                    // Each weekday works on a clone, so the stored alarmDate is not changed.
                    val calendar = alarmState.alarmDate!!.clone() as Calendar
                    calendar.set(Calendar.DAY_OF_WEEK, it)
                    if (calendar.timeInMillis < System.currentTimeMillis()) {
                        // A time that has already passed this week moves to the same day next
                        // week. For example, with a Monday 07:00 alarm set on a Wednesday, the
                        // first alarm is the next Monday.
                        calendar.add(Calendar.DAY_OF_YEAR, 7)
                    }
                    // Repeats every 7 days, with the weekday number as request code so each day
                    // has its own PendingIntent.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY * 7,
                        PendingIntent.getBroadcast(context, it, intentAlarm, PendingIntent.FLAG_IMMUTABLE))
                }
            }
        } else {
            // A disabled state also cancels code 0 again and marks the state as disabled.
            alarmManager.cancel(pendingIntent)
            alarmState.disable()
        }
    }

    /**
     * Selects where commands go: LOCAL sends them as StreamActions on the bus, and CAST sends them
     * to the RemoteMediaClient.
     */
    enum class PlaybackLocation {
        LOCAL,
        CAST,
        CAR
    }
}
