/*
 * Shows and updates the playback notification for MediaPlayerService through media3's
 * PlayerNotificationManager. Construction creates the channel on Android O and later, then
 * subscribes on the main thread to PlayerManager stream events. Stream events show or refresh the
 * notification, and a null stream dismisses it. showNotification builds the manager lazily,
 * attaches the session token and the current player, and loads the stream logo with Glide, calling
 * itself again once the image arrives. A canceled flag blocks refreshes until the next PREPARING
 * event. Only one instance is kept, and init replaces it after disposing the old instance's
 * subscriptions.
 */
package com.garmefen.play.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.Player
import androidx.media3.common.util.NotificationUtil
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerNotificationManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MediaPlayerNotificationManager private constructor(private val service: MediaPlayerService) {
    /**
     * Used by both channel creation and the PlayerNotificationManager builder, so the two must
     * stay equal.
     */
    private val CHANNEL_ID = "media_playback_channel"
    private val notificationManager: NotificationManager
    private var playerNotificationManager: PlayerNotificationManager? = null
    private var currentPlayer: Player? = null
    private var builder: NotificationCompat.Builder? = null
    private var builderReady = false
    private var stream: StreamInfo? = null
    private var lastPosition = 0
    private var subscriptionEvent: Disposable? = null
    private var subscriptionProgress: Disposable? = null

    /**
     * Logo cached for the current stream. It is reset when the stream id changes.
     */
    private var bitmap: Bitmap? = null
    /**
     * Set by cancelNotification and cleared only by a PREPARING event.
     */
    private var canceled = false
    @Synchronized
    private fun onPlayProgress(position: Int) {
    }

    /**
     * stopForeground(true) removes the notification and takes the service out of the foreground.
     * Clearing currentPlayer means the next showNotification sees a changed player and attaches it
     * again.
     */
    @Synchronized
    fun dismissNotification() {
        Log.d(LOG_TAG, "dismissNotification")
        if (service != null) {
            service.stopForeground(true)
        }
        builderReady = false
        builder = null
        currentPlayer = null
        playerNotificationManager?.setPlayer(null)
    }

    /**
     * Disposing both subscriptions stops a replaced instance from reacting to PlayerManager
     * events. Detaching the player stops its notification updates.
     */
    private fun clean() {
        subscriptionEvent?.let { it.dispose() }
        subscriptionEvent = null
        subscriptionProgress?.let { it.dispose() }
        subscriptionProgress = null
        currentPlayer = null
        playerNotificationManager?.setPlayer(null)
    }

    /**
     * Marked synchronized and called again from the Glide callback on the same thread, so the lock
     * is re-entered.
     */
    @Synchronized
    private fun showNotification(stream: StreamInfo) {
        Log.d(TAG, "showNotification")
        // Without a player or a session token, nothing is shown. A later event retries.
        if (service == null || service.getPlayer() == null ||
            MediaPlayerService.lastMediaSession?.platformToken == null
        ) return
        // Keeps the logo across refreshes of the same stream, but drops it when a new stream id
        // arrives.
        if (this.stream?.id != stream.id) {
            bitmap = null
        }
        this.stream = stream

        // Built once and then reused for every later stream.
        if (playerNotificationManager == null) { initNotification() }
        Log.v(TAG, "media session:" + MediaPlayerService.lastMediaSession?.platformToken)
        MediaPlayerService.lastMediaSession?.platformToken?.let {
            playerNotificationManager?.setMediaSessionToken(it)
        }

        // Each call made while the bitmap is null and a logo exists starts its own Glide load.
        if (bitmap == null) {
            if (stream.logo != null) {
                GlideManager.getGlideAsBitmap(service as Context, stream.logo)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            // Refreshes with the stream current at load time. If a null-stream
                            // event cleared it in the meantime, the image is dropped and nothing
                            // is shown.
                            if (this@MediaPlayerNotificationManager.stream != null) {
                                bitmap = resource
                                showNotification(this@MediaPlayerNotificationManager.stream!!)
                            }
                        }
                    })
            }
        }
        val player = service.getPlayer()
        // The player is bound only when the object changes. invalidate then rebuilds the
        // notification from the player's current state.
        if (player != currentPlayer) {
            currentPlayer = player
            playerNotificationManager?.setPlayer(player)
        }

        playerNotificationManager?.invalidate()
    }

    /**
     * The tap intent reuses an existing MainActivity through SINGLE_TOP and CLEAR_TOP.
     * FLAG_IMMUTABLE is needed for apps targeting Android 12 and later.
     */
    private fun initNotification() {
        val activityIntent = Intent(service, MainActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val activityPendingIntent = PendingIntent.getActivity(
            service,
            0,
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The service supplies the title and image through the description adapter, and gets post
        // and cancel callbacks as the listener.
        playerNotificationManager = PlayerNotificationManager.Builder(service, NOTIFICATION_ID, CHANNEL_ID)
            .setChannelImportance(NotificationUtil.IMPORTANCE_LOW)
            .setSmallIconResourceId(R.drawable.zn_ic_media_notification)
            .setMediaDescriptionAdapter(service)
            .setNotificationListener(service)
            .build()
        playerNotificationManager?.setPriority(NotificationCompat.PRIORITY_MIN)

        // Of the transport controls, only play and pause are enabled.
        playerNotificationManager?.setUseRewindAction(false)
        playerNotificationManager?.setUseFastForwardAction(false)
        playerNotificationManager?.setUsePreviousAction(false)
        playerNotificationManager?.setUsePlayPauseActions(true)
        playerNotificationManager?.setUseNextAction(false)
        playerNotificationManager?.setColorized(true)
        playerNotificationManager?.setColor(UIResources.instance.colorA)
        playerNotificationManager?.setSmallIcon(R.drawable.zn_ic_media_notification)
        playerNotificationManager?.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    private fun addActions(notificationBuilder: NotificationCompat.Builder): Int {
        Log.d(TAG, "updatePlayPauseAction")
        val nextLabel: String
        val icon: Int
        val intent: PendingIntent
        if (PlayerManager.instance.isPlaying) {
            nextLabel = service.getString(R.string.an_label_pause)
            icon = R.drawable.uamp_ic_pause_white_24dp
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(
                service,
                PlaybackStateCompat.ACTION_PAUSE
            )
        } else {
            nextLabel = service.getString(R.string.an_label_play)
            icon = R.drawable.uamp_ic_play_arrow_white_24dp
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(
                service,
                PlaybackStateCompat.ACTION_PLAY
            )
        }
        notificationBuilder.addAction(NotificationCompat.Action(icon, nextLabel, intent))

        notificationBuilder.addAction(
            R.drawable.ic_close_black_24dp,
            service.getString(R.string.an_cancel),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                service,
                PlaybackStateCompat.ACTION_STOP
            )
        )

        return 0
    }

    /**
     * Has no effect before the first showNotification builds the manager, which sets the token
     * itself.
     */
    fun setMediaSession(mediaSession: MediaSession) {
        playerNotificationManager?.setMediaSessionToken(mediaSession.platformToken)
    }

    /**
     * The flag is set after dismissing. Later STARTED, PAUSED, ERROR, END or STOPPED events then
     * leave the notification hidden.
     */
    fun cancelNotification() {
        dismissNotification()
        canceled = true
    }

    companion object {
        private val TAG = MediaPlayerNotificationManager::class.java.simpleName
        private val LOG_TAG = MediaPlayerNotificationManager::class.java.simpleName
        /**
         * Null until init runs, which is why callers use a safe call.
         */
        var instance: MediaPlayerNotificationManager? = null
        private val NOTIFICATION_ID = 1
        /**
         * The previous instance is cleaned first, so only one instance listens to events.
         */
        fun init(context: MediaPlayerService) {
            instance?.clean()
            instance = MediaPlayerNotificationManager(context)
        }
    }

    init {
        notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // Events are observed on the main thread, so showNotification and dismissNotification run
        // there.
        val observable =
            PlayerManager.instance.subscribeToStreamEvents().observeOn(AndroidSchedulers.mainThread())
        subscriptionEvent = observable.subscribe({ event: StreamEvent ->
            Log.d(TAG, "event ${event.stream?.id} ${event.state}")
            // Forgetting the stream stops a pending logo load from showing the notification again.
            if (event.stream == null) {
                stream = null
                dismissNotification()
            } else when (event.state) {
                // For example, stop(true) from the media button emits STOPPED after the cancel,
                // and this branch skips it.
                StreamEvent.State.STARTED, StreamEvent.State.PAUSED, StreamEvent.State.ERROR, StreamEvent.State.END, StreamEvent.State.STOPPED ->
                    {if (!canceled) showNotification(event.stream!!) }
                StreamEvent.State.PREPARING ->
                    {
                        // a new stream clears a previous cancel
                        canceled = false
                        showNotification(event.stream!!)
                    }
                else -> {}
            }
        })
        val observableProgress =
            PlayerManager.instance.progressEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
        // Each position is narrowed from Long to Int before it is handed on.
        subscriptionProgress = observableProgress.subscribe { event: ProgressEvent ->
            onPlayProgress(
                event.position.toInt()
            )
        }
    }

    /**
     * The channel is created with low importance, no lights, no badge, and public on the lock
     * screen. Creating it again with the same id does not change its importance.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel")
        val channelName: CharSequence = "APP NAME"
        val channelDescription = "DESCRIPTION"
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(CHANNEL_ID, channelName, importance)
        channel.description = channelDescription
        channel.enableLights(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.setShowBadge(false)
        notificationManager.createNotificationChannel(channel)
    }

}
