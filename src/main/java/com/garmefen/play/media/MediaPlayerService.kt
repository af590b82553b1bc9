/*
 * Runs background playback: once the app's initializer reports success, the service subscribes to
 * PlayerManager's action and event streams on the main thread and turns each action into work on a
 * single current StreamPlayer. getPlayer(stream) requests audio focus and picks a player by stream
 * type, and start swaps players. start builds a media3 MediaSession only when the chosen player is
 * an AudioPlayer, whose ExoPlayer backs it. The focus listener pauses, resumes or abandons focus
 * for players other than YoutubePlayer and DailyMotionPlayer. As notification adapter and
 * listener, the service supplies title, text, tap intent and logo, and enters or leaves the
 * foreground as the notification is posted or cancelled.
 */
package com.garmefen.play.media

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.ui.PlayerNotificationManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.comscore.Analytics
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.Initializer
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.players.AudioPlayer
import com.garmefen.play.media.players.DailyMotionPlayer
import com.garmefen.play.media.players.StreamPlayer
import com.garmefen.play.media.players.VideoPlayer
import com.garmefen.play.media.players.YoutubePlayer
import com.garmefen.play.model.Stream
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.isHls
import com.garmefen.play.ui.isHttpUrl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.ExecutionException
import org.jetbrains.anko.runOnUiThread

/**
 * public Service (androidx.media3.session.MediaSessionService) for background playback, including notification
 */
class MediaPlayerService : MediaSessionService(), PlayerNotificationManager.MediaDescriptionAdapter,
    PlayerNotificationManager.NotificationListener {

    private val TAG = MediaPlayerService::class.java.simpleName

    /**
     * Binder giving local clients access to the service
     */
    inner class LocalBinder : Binder() {
        /**
         * Returns the enclosing service instance, so a bound client can call getPlayer() on it
         * directly.
         */
        val service: MediaPlayerService
            get() = this@MediaPlayerService
    }


    /**
     * media3 session and browser binds get MediaSessionService's binder; any other bind, such as
     * the app's own, receives a LocalBinder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent) ?: LocalBinder()
    }

    /**
     * Every controller gets the same session. It is null before an AudioPlayer has been started
     * and after releaseMediaSession, and returning null makes media3 reject that controller.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {

        return mediaSession
    }

    /**
     * @return ExoPlayer of the current audio player, or null for any other player
     */
    fun getPlayer(): Player? {
        // Only an AudioPlayer exposes an ExoPlayer; any other player, or no player, yields null,
        // so start builds a media session only for AudioPlayer instances.
        return if (player != null && player is AudioPlayer) {
            (player as AudioPlayer).exoPlayer
        } else null
    }


    /**
     * Set in initExoPlayer and cleared in onDestroy. The non-null assertions in play,
     * getPlayer(stream) and the focus listener rely on actions arriving only after initExoPlayer
     * has assigned it, since the action subscription is made there.
     */
    private var audioManager: AudioManager? = null

    /**
     * Set only when a transient focus loss paused active playback, so a later AUDIOFOCUS_GAIN
     * resumes just that case and not a pause requested through a PAUSE action.
     */
    private var autoResume = false

    // handler listening for AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_GAIN, and AUDIOFOCUS_LOSS audio focus change events, in order to
    // temporarily suppress, restore, or stop playback accordingly
    internal var afChangeListener =
        object : AudioManager.OnAudioFocusChangeListener { override fun onAudioFocusChange(focusChange: Int) {
            Log.d(TAG, "onAudioFocusChange $focusChange")
            // YoutubePlayer and DailyMotionPlayer are left alone here; play and handleAction also
            // skip focus requests and releases for them.
            if (player != null && player !is YoutubePlayer && player !is DailyMotionPlayer) {
                when (focusChange) {
                    // Uses PlayerManager's global isPlaying rather than the player's own flag; if
                    // nothing was playing, autoResume stays false and the later gain changes
                    // nothing.
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (PlayerManager.instance.isPlaying) {
                        Log.d(TAG, "pause because of audio focus loss transient")
                        autoResume = true
                        player!!.pause()
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        if (player != null && player!!.isPlaying) {
                            Log.d(TAG, "pause because of audio focus loss")
                            player!!.pause()
                        }
                        // A permanent loss gives up focus entirely, so no further callbacks arrive
                        // until play() or getPlayer(stream) requests focus again.
                        audioManager!!.abandonAudioFocus(this)
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> if (autoResume) {
                        autoResume = false
                        player?.play()
                    }
                }
            }
        } }


    /**
     * Last logo bitmap delivered by getCurrentLargeIcon's Glide load; it is returned synchronously
     * on the next call, so the notification shows the previous image while a new one loads.
     */
    var bitmap: Bitmap? = null

    /**
     * The single active player, replaced in start and nulled in handleEvent on an ERROR for its
     * stream; handleAction and handleEvent, which change it, are both synchronized on the service.
     */
    private var player: StreamPlayer? = null

    /**
     * Exists only while player is an AudioPlayer; mirrored in lastMediaSession and handed to the
     * notification manager.
     */
    private var mediaSession: MediaSession? = null

    /**
     * These three subscriptions are disposed and nulled in onDestroy; initSubscription is set in
     * onCreate, the other two in initExoPlayer.
     */
    var streamActionSubscription: Disposable? = null

    var streamEventsSubscription: Disposable? = null

    var initSubscription: Disposable? = null

    /**
     * Guards onNotificationPosted so startForeground runs once per ongoing phase; reset to false
     * when the notification is cancelled.
     */
    private var isForegroundService = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand $this")
        if (intent != null) {
            Log.d(TAG, "handleIntent")
        }

        // The intent's contents are not read. START_STICKY asks the system to recreate the service
        // with a null intent after it is killed.
        return Service.START_STICKY
    }

    /**
     * Create streaming service instance
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        // The notification manager is set up before any player exists, so start can later hand it
        // a session through instance.
        MediaPlayerNotificationManager.init(this)

        // The initializer's result decides whether the service is usable: true sets up focus
        // handling and the stream subscriptions, false stops the service, which leads to
        // onDestroy.
        initSubscription =
            Initializer.instance(applicationContext).initializeSubject.subscribe { initialize: Boolean ->
                if (initialize) {
                    Log.d(
                        TAG,
                        "initialized of app was successful"
                    )
                    initExoPlayer()
                } else {
                    Log.d(TAG, "initialized of app failed")
                    stopSelf()
                }
            }

    }

    /**
     * Release service instance
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        try {
            // super.onDestroy runs before the local cleanup. A throw in any step skips every step
            // after it in this block and is only logged.
            super.onDestroy()
            if (initSubscription != null) initSubscription!!.dispose()
            initSubscription = null
            if (streamActionSubscription != null) streamActionSubscription!!.dispose()
            streamActionSubscription = null
            if (streamEventsSubscription != null) streamEventsSubscription!!.dispose()
            streamEventsSubscription = null

            mediaSession?.release()
            // The notification's player is let go while this service still holds its receiver: the
            // next service's MediaPlayerNotificationManager.init would unregister it from a dead context.
            MediaPlayerNotificationManager.instance?.dismissNotification()
            // The player is stopped and cleaned before focus is abandoned, so no callback from the
            // listener can reach a still-running player afterwards.
            player?.stop()
            player?.clean()
            audioManager?.abandonAudioFocus(afChangeListener)
            audioManager = null

            // Cleared so the companion no longer refers to the released session.
            lastMediaSession = null

        } catch (e: Throwable) {
            Log.e(
                TAG,
                "onDestroy"
            )
        }
    }

    /**
     * Releases and forgets the session and cancels the notification; start calls it before
     * installing a new player so that any new session is built for the new ExoPlayer.
     */
    private fun releaseMediaSession() {
        mediaSession?.release()
        mediaSession = null
        lastMediaSession = null
        MediaPlayerNotificationManager.instance?.cancelNotification()
    }

    /**
     * Initialize exoplayer
     */
    private fun initExoPlayer() {
        audioManager =
            applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Listen to actions and events on the streams
        streamActionSubscription =
            PlayerManager.instance!!.streamActionsSubject!!.observeOn(AndroidSchedulers.mainThread())
                .subscribe { streamAction: StreamAction ->
                    handleAction(
                        streamAction
                    )
                }

        // Both subscriptions deliver on the main thread, so handleAction and handleEvent run
        // there.
        streamEventsSubscription = PlayerManager.instance!!.subscribeToStreamEvents()
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                handleEvent(it)
            }

        // Replay a playback that was already requested before the service got initialized
        val currentStream = PlayerManager.instance!!.currentStream
        val currentState = PlayerManager.instance!!.currentState
        // Re-issues PLAY for the stored stream when PlayerManager reports PREPARING or STARTED,
        // covering playback requested before this method subscribed; any other state, or no stored
        // stream, starts nothing.
        if (currentStream != null && (
                currentState == StreamEvent.State.PREPARING ||
                    currentState == StreamEvent.State.STARTED
                )
        ) {
            Log.d(TAG, "replaying pending playback after service init")
            handleAction(
                StreamAction(
                    StreamAction.Action.PLAY,
                    currentStream
                )
            )
        }
    }

    /**
     * React on player events
     */
    @Synchronized
    private fun handleEvent(event: StreamEvent) {
        // An ERROR for the current player's stream drops that player and its session, so the next
        // PLAY takes the player == null branch in handleAction and builds a fresh player. Events
        // for other streams, or with a null id, leave the player as it is.
        if (player != null &&
            event.state == StreamEvent.State.ERROR && event.stream?.id != null && event.stream?.id == player!!.stream.id
        ) {
            player?.clean()
            player = null
            releaseMediaSession()
        }

        // comScore is informed only when Common reports isZenoRadioApp: STARTED marks the UX
        // active, END, STOPPED and PAUSED mark it inactive, and any other state sends nothing.
        if (Common.instance.isZenoRadioApp) {
            if (event.state == StreamEvent.State.STARTED) {
                // Start Audio or Video analysis and send to comscore
                Analytics.notifyUxActive()
            } else if (event.state == StreamEvent.State.END || event.state == StreamEvent.State.STOPPED || event.state == StreamEvent.State.END ||
                event.state == StreamEvent.State.PAUSED
            ) {
                // Pause Audio or Video analysis and send to comscore
                Analytics.notifyUxInactive()
            }
        }
    }

    /**
     * Start the player for the given stream
     *
     * @param stream Current stream (radio station)
     */
    private fun start(stream: StreamInfo) {
        // Publishes the new stream with state NONE and 0 before a player is chosen, so observers
        // see the switch before any prepare events.
        PlayerManager.instance.updateEntry(StreamEvent(stream, StreamEvent.State.NONE, 0))

        // Returns either the current AudioPlayer unchanged, a new player, or null when the stream
        // has no url or audio focus is refused.
        val newPlayer = getPlayer(stream)

        // Example: two live HTTP streams of null type both map to AudioPlayer with matching
        // traits, so the same instance comes back, this block is skipped and the session survives.
        // A different player cleans the old one, and a session is built only if the new player is
        // an AudioPlayer.
        if (newPlayer != player) {
            player?.clean()
            player = null
            releaseMediaSession()
            player = newPlayer

            // Bind the ExoPlayer to a new media session
            getPlayer()?.let { exoPlayer ->
                mediaSession = MediaSession.Builder(this@MediaPlayerService, exoPlayer).build()
                lastMediaSession = mediaSession
                MediaPlayerNotificationManager.instance?.setMediaSession(mediaSession!!)
            }

        }
        // Assigned even for a reused player so that it prepares the new stream. If
        // getPlayer(stream) returned null, player is now null and a NONE event with no stream is
        // published instead.
        player?.stream = stream
        if (player == null) {
            PlayerManager.instance.updateEntry(StreamEvent(null, StreamEvent.State.NONE, 0))
        } else {
            player?.preparePlayer()
        }

        // Starts a Glide load of the logo whose result is discarded, so that getCurrentLargeIcon's
        // later load of the same logo can be served from Glide's cache.
        if (stream.logo != null) {
            this@MediaPlayerService.runOnUiThread {
                GlideManager.getGlideAsBitmap(this, stream.logo).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The logo is only loaded in advance here
                    }
                })
            }
        }
    }


    /**
     * React on service actions
     *
     * @param action Action
     */
    @Synchronized
    private fun handleAction(action: StreamAction) {
        Log.d(TAG, "handleAction " + action.action)

        // Actions come from initExoPlayer's subscription and its replay. @Synchronized also
        // serializes them with handleEvent.
        when (action.action) {

            StreamAction.Action.PLAY -> {
                // create or resume
                when {
                    // PLAY must carry a stream when no player exists, because start is called with
                    // it directly.
                    player == null -> {
                        Log.d(TAG, "createPlayer")
                        start(action.stream!!)
                    }
                    // Same stream id: a stopped player is rebuilt through start, otherwise play()
                    // only requests focus and resumes without preparing again.
                    action.stream != null && player!!.stream.id == action.stream.id -> if (player!!.isStopped) {
                        start(action.stream)
                    } else {
                        Log.d(TAG, "resume")
                        play()
                    }
                    else -> // stop and create
                    {
                        // Different stream: pause the old player if PlayerManager reports playing,
                        // give up focus unless it is YoutubePlayer or DailyMotionPlayer, then
                        // start, which asks for focus again in getPlayer(stream).
                        Log.d(TAG, "stop and create")
                        if (PlayerManager.instance.isPlaying) {
                            player!!.pause()
                        }

                        if (player !is YoutubePlayer && player !is DailyMotionPlayer) {
                            audioManager?.abandonAudioFocus(afChangeListener)
                        }

                        start(action.stream!!)
                    }
                }
            }

            StreamAction.Action.PAUSE -> player?.let {
                when {
                    // A PAUSE without a stream applies to the current player; a PAUSE naming
                    // another stream is ignored.
                    action.stream == null || action.stream.id == it.stream.id -> {
                        Log.d(TAG, "pause")
                        it.pause()
                        if (player !is YoutubePlayer && player !is DailyMotionPlayer) {
                            audioManager?.abandonAudioFocus(afChangeListener)
                        }
                    }
                }


            }

            StreamAction.Action.SEEK -> player?.let {
                Log.d(
                    TAG,
                    "seek - value: " + action.value
                )
                it.seekToPosition(action.value)
            }

            StreamAction.Action.STOP -> player?.let {
                Log.d(TAG, "stop")
                // STOP keeps both the player and audio focus; a later PLAY for the same stream
                // checks isStopped to choose between start and play().
                it.stop()
            }

            StreamAction.Action.SPEED_RATIO_UPDATED -> player?.updateSpeedRatio()

            else -> {
            }
        }
    }

    /**
     * Start playback
     */
    private fun play() {
        // YoutubePlayer and DailyMotionPlayer count as granted without asking. For other players a
        // refusal leaves playback paused, and only the result code is logged.
        val result =
            if (player !is YoutubePlayer && player !is DailyMotionPlayer) audioManager!!.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
            ) else AudioManager.AUDIOFOCUS_REQUEST_GRANTED

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus")
            player!!.play()
        } else {
            Log.d(TAG, "play: result=$result")
        }
    }


    /**
     * @param stream stream
     * @return StreamPlayer
     */
    private fun getPlayer(stream: StreamInfo?): StreamPlayer? {
        if (stream == null || stream.url == null) {
            Log.e(
                TAG,
                "Cannot get player, entry or url are null"
            )
            return null
        }

        // request audio focus
        val result =
            audioManager!!.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
            )

        // Focus is requested for every stream type, including YouTube and DailyMotion, before a
        // player is chosen; a refusal falls through to return null, and start then publishes a
        // NONE event.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return when {
                stream.type == null -> {
                    // Reuse the current AudioPlayer when it fits the new stream
                    Log.d(TAG, "getPlayer: AudioPlayer")
                    // Reuse rule: the current player is kept only if it is an AudioPlayer whose
                    // stream matches the new one in isHttpUrl, isHls and live. Example: live HLS
                    // over HTTP to another live HLS over HTTP reuses it, while live to non-live
                    // creates a new AudioPlayer.
                    if (!(player is AudioPlayer && player != null && player!!.stream != null && isHttpUrl(
                            player!!.stream
                        ) == isHttpUrl(stream) && player!!.stream != null && isHls(
                            player!!.stream
                        ) == isHls(stream) &&
                            player!!.stream != null && player!!.stream.live == stream.live)
                    ) {
                        AudioPlayer(stream, applicationContext)
                    } else {
                        player
                    }
                }
                // Both sides are lowercased before comparing, so the case of stream.type does not
                // matter for MP4 and MPG.
                Stream.TypeEnum.MP4.toString().lowercase() == stream.type!!
                    .lowercase() ||
                    Stream.TypeEnum.MPG.toString().lowercase() == stream.type!!
                    .lowercase() -> {
                    Log.d(
                        TAG,
                        "getPlayer: VideoPlayer"
                    )
                    VideoPlayer(stream, applicationContext)
                }
                Stream.TypeEnum.OPUS.toString().lowercase() == stream.type ||
                    Stream.TypeEnum.VORBIS.toString().lowercase() == stream.type!!
                    .lowercase() -> {
                    Log.d(
                        TAG,
                        "getPlayer: AudioPlayer"
                    )
                    // Same reuse rule as the null-type branch.
                    if (!(player is AudioPlayer && player != null && player!!.stream != null && isHttpUrl(
                            player!!.stream
                        ) == isHttpUrl(stream) && player!!.stream != null && isHls(
                            player!!.stream
                        ) == isHls(stream) &&
                            player!!.stream != null && player!!.stream.live == stream.live)
                    ) {
                        AudioPlayer(stream, applicationContext)
                    } else {
                        player
                    }
                }
                Stream.TypeEnum.YOUTUBE.toString().lowercase() == stream.type!!
                    .lowercase() -> {
                    Log.d(
                        TAG,
                        "getPlayer: YoutubePlayer " + stream.url
                    )
                    YoutubePlayer(stream, applicationContext)
                }
                Stream.TypeEnum.DAILYMOTION.toString().lowercase() == stream.type!!
                    .lowercase() -> {
                    Log.d(
                        TAG,
                        "getPlayer: DailyMotionPlayer"
                    )
                    DailyMotionPlayer(stream, applicationContext)
                }
                else -> {
                    Log.d(
                        TAG,
                        "getPlayer: AudioPlayer"
                    )
                    // Any unrecognized type falls back to AudioPlayer with the same reuse rule.
                    if (!(player is AudioPlayer && player != null && player!!.stream != null && isHttpUrl(
                            player!!.stream
                        ) == isHttpUrl(stream) && player!!.stream != null && isHls(
                            player!!.stream
                        ) == isHls(stream) &&
                            player!!.stream != null && player!!.stream.live == stream.live)
                    ) {
                        AudioPlayer(stream, applicationContext)
                    } else {
                        player
                    }
                }
            }
        } else {
            Log.d(TAG, "getPlayer: result=$result")
        }
        return null
    }


    /**
     * Private wrappers so the reuse checks call the StreamInfo extensions imported from the ui
     * package.
     */
    private fun isHttpUrl(stream: StreamInfo?) = stream.isHttpUrl()

    private fun isHls(stream: StreamInfo?) = stream.isHls()

    // MediaDescriptionAdapter

    override fun getCurrentContentTitle(player: Player): CharSequence {
        val title = player.mediaMetadata.title.toString()
        val imageUrl = player.mediaMetadata.artworkUri
        android.util.Log.v("getCurrentContentTitle", "$title,$imageUrl")
        // The returned title comes from PlayerManager's current stream, not from the ExoPlayer
        // metadata read above, which is only logged. Ads show the advertisement string, live
        // streams the station name and other streams their name, with "Radio" when the value is
        // missing.
        return if (player.isPlayingAd) StringsManager.instance.getString(R.string.ad_advertisement) else if (PlayerManager.instance.currentStream != null && PlayerManager.instance.currentStream!!.live) PlayerManager.instance.currentStream?.stationName
            ?: "Radio" else PlayerManager.instance.currentStream?.name ?: "Radio"

    }

    override fun getCurrentContentText(player: Player): CharSequence? {
        // Mirrors the title: empty during ads, the stream name for live streams, the channel name
        // otherwise, and null when no stream is current.
        return if (player.isPlayingAd) "" else if (PlayerManager.instance.currentStream != null && PlayerManager.instance.currentStream!!.live) PlayerManager.instance.currentStream?.name else PlayerManager.instance.currentStream?.channelName
    }

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one. FLAG_IMMUTABLE satisfies the mutability flag newer Android versions
        // demand, and UPDATE_CURRENT refreshes the PendingIntent for request code 0.
        val contentIntent = Intent(this, MainActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        return PendingIntent.getActivity(
            this,
            0,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback
    ): Bitmap? {

        Log.v(
            TAG,
            "getCurrentLargeIcon ${bitmap?.toString()}"
        )

        // Returns at once with the previously cached bitmap, which is null on the first call, and
        // delivers the fresh logo later through callback, which lets the notification manager
        // update the icon.
        if (PlayerManager.instance.currentStream?.logo != null) {
            GlideManager.getGlideAsBitmap(this, PlayerManager.instance.currentStream?.logo).into(object :
                SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        bitmap = resource
                        callback.onBitmap(resource)
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            })
        }
        return bitmap
    }

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        super.onNotificationCancelled(notificationId, dismissedByUser)
        // stopForeground(true) also removes the notification; clearing the flag lets the next
        // ongoing post promote the service again.
        stopForeground(true)
        isForegroundService = false
    }

    override fun onNotificationPosted(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean
    ) {
        super.onNotificationPosted(notificationId, notification, ongoing)
        // Only ongoing notifications promote the service, and only once until cancellation.
        // Example: the first ongoing post starts the service explicitly so it stays alive when
        // clients unbind, then calls startForeground; later ongoing updates skip this, and a
        // non-ongoing post does not demote it.
        if (ongoing && !isForegroundService) {
            try {
                run {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this.javaClass)
                    )
                    startForeground(notificationId, notification)
                    isForegroundService = true
                }
            } catch (t: Throwable) {
                // On failure the flag stays false, so the next ongoing post tries again.
                t.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Process-wide reference to the session built by start, cleared in releaseMediaSession and
         * onDestroy, readable without binding to the service.
         */
        var lastMediaSession: MediaSession? = null
    }
}
