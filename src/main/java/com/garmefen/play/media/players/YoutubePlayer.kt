/*
 * Plays a stream through the YouTube Android Player API, using the fragment and player slot shared
 * in VideoPlayersViewUtils. start asks the fragment, on its activity's UI thread, to initialize
 * with the application's API key. onInitializationSuccess then keeps the player, sets it up
 * chromeless with listeners and loads stream.url, unless isStopped was set in the meantime. Player
 * state and playback callbacks are passed on to the base class's onPlay hooks and to buffering
 * analytics. Most members are synchronized, so the player field and isStopped change under the
 * instance lock.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.util.Log
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.v2.V2AnalyticsIntegration
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus

class YoutubePlayer(stream: StreamInfo, context: Context) : StreamPlayer(stream, context),
    YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener,
    YouTubePlayer.PlaybackEventListener {
    private var player: YouTubePlayer? = null

    init {
        start()
    }

    override fun preparePlayer() {
        start()
    }

    /**
     * Initialization is asynchronous, so onPlayPrepare runs before any player exists. If the
     * fragment or its activity is null, nothing is initialized.
     */
    @Synchronized
    private fun start() {
        Log.d(TAG, "start")
        VideoPlayersViewUtils.youtubeFragment?.activity?.runOnUiThread {
            VideoPlayersViewUtils.youtubeFragment?.initialize(
                ApplicationsManager.INSTANCE.youtubeApiKey,
                this
            )
        }
        onPlayPrepare()
    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play stopped=$isStopped")

        // A stopped player has already been released, so playback needs a fresh initialization
        // rather than a resume. isStopped is cleared afterwards, so the coming callback keeps the
        // new player.
        if (isStopped) {
            start()
        } else {
            player?.play()
        }

        isStopped = false
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause")

        if (player == null) {
            Log.d(TAG, "null player")
            return
        }

        player!!.pause()
    }

    @Synchronized
    override fun stop() {
        super.stop()

        Log.d(TAG, "stop")
        cleanPlayer()
    }

    // The position passed here is in seconds
    @Synchronized
    override fun seekToPosition(positionMs: Long) {
        Log.d(TAG, "seekToPosition $positionMs")

        if (player != null)
            // The value is in seconds, so 90 becomes 90000 ms before the Int conversion.
            player!!.seekToMillis((positionMs * 1000).toInt())
    }

    @Synchronized
    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        youTubePlayer: YouTubePlayer,
        wasRestored: Boolean
    ) {
        Log.d(TAG, "onInitializationSuccess $isStopped")
        // A stop that arrives while initialization is pending takes precedence: the new player is
        // released and never stored.
        if (isStopped) {
            youTubePlayer.release()
            return
        }
        player = youTubePlayer
        VideoPlayersViewUtils.youTubePlayer = youTubePlayer
        player!!.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
        player!!.setOnFullscreenListener { fullscreen ->
            Log.d(TAG, "onFullscreen $fullscreen")
            // Fullscreen changes from the YouTube UI are posted as a Boolean on
            // FullScreenRequestBus.
            FullScreenRequestBus.getInstance().post(fullscreen)
        }
        player!!.setPlayerStateChangeListener(this)
        player!!.setPlaybackEventListener(this)
        player!!.setManageAudioFocus(true)
        player!!.loadVideo(stream.url)
    }

    @Synchronized
    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        youTubeInitializationResult: YouTubeInitializationResult
    ) {
        Log.d(TAG, "onInitializationFailure")
        Log.d(TAG, youTubeInitializationResult.name + " " + youTubeInitializationResult)
        onPlayError()
    }

    override fun onLoading() {
        Log.d(TAG, "onLoading")
    }

    override fun onLoaded(s: String) {
        Log.d(TAG, "onLoaded $s")
    }

    override fun onAdStarted() {
        Log.d(TAG, "onAdStarted")
    }

    @Synchronized
    override fun onVideoStarted() {
        Log.d(TAG, "onVideoStarted")
    }

    @Synchronized
    override fun onVideoEnded() {
        Log.d(TAG, "onVideoEnded")
        onPlayEnd()
    }

    @Synchronized
    override fun onError(errorReason: YouTubePlayer.ErrorReason) {
        Log.d(TAG, "onError $errorReason")

        // The error is reported first, then the player is released and the shared slot is cleared.
        onPlayError()
        cleanPlayer()
    }

    @Synchronized
    override fun onPlaying() {
        Log.d(TAG, "onPlaying")

        onPlayStart()
    }

    @Synchronized
    override fun onPaused() {
        Log.d(TAG, "onPaused")

        // Pauses that follow a stop are not reported as pauses.
        if (isStopped) return

        onPlayPause()
    }

    @Synchronized
    override fun onStopped() {
        Log.d(TAG, "onStopped $isStopped $isFirstTry")

        // On the first try a stop is ignored unless one was already requested. Otherwise the
        // player is marked stopped and released, so a later play reinitializes it.
        if (isStopped || !isFirstTry) {
            isStopped = true

            stop()
            cleanPlayer()
        }
    }

    /**
     * The player is released only if one is held, but the shared slot is always cleared, so
     * repeated calls do nothing more.
     */
    private fun cleanPlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }

        VideoPlayersViewUtils.youTubePlayer = null
    }

    override fun onBuffering(b: Boolean) {
        Log.d(TAG, "onBuffering $b")

        if (b) {
            V2AnalyticsIntegration.onBufferingStarted()
        } else {
            V2AnalyticsIntegration.onBufferingEnded()
        }
    }

    override fun onSeekTo(i: Int) {
        Log.d(TAG, "onSeekTo $i")
    }

    override fun onFullScreenStatusUpdated() {
        // Fullscreen shows the default controls; leaving fullscreen restores the chromeless style.
        if (player != null) {
            player!!.setFullscreen(isFullScreen)
        }

        if (player != null) {
            player!!.setPlayerStyle(if (isFullScreen) YouTubePlayer.PlayerStyle.DEFAULT else YouTubePlayer.PlayerStyle.CHROMELESS)
        }
    }

    // Last position in seconds
    override fun getLastPosition(): Long =
        progress / 1000

    /**
     * The current time in milliseconds, or 0 when no player is held or the player throws
     * IllegalStateException. getLastPosition divides it by 1000, so 12345 ms gives 12 seconds.
     */
    val progress: Long
        @Synchronized get() {
            var progress: Long = 0
            if (player != null) {
                try {
                    progress = player!!.currentTimeMillis.toLong()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }

            return progress
        }
}
