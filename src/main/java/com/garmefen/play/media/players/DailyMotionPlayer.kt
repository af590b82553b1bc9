/*
 * Wraps the Dailymotion SDK player and plugs it into the StreamPlayer lifecycle. Setup is
 * asynchronous: the SDK view arrives in a callback, which adds it to the shared
 * VideoPlayersViewUtils container and stores it in VideoPlayersViewUtils.dmPlayer. Play, pause,
 * stop, seek and fullscreen all act through that shared reference, so they do nothing until setup
 * succeeds. In the other direction, SDK callbacks are turned into the base class hooks that report
 * STARTED, PAUSED, STOPPED or ERROR. Time and progress callbacks keep the last position up to
 * date, and fullscreen enter and exit are posted to FullScreenRequestBus.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.dailymotion.player.android.sdk.Dailymotion
import com.dailymotion.player.android.sdk.PlayerView
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener
import com.dailymotion.player.android.sdk.webview.error.PlayerError
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus

class DailyMotionPlayer(stream: StreamInfo, context: Context) : StreamPlayer(stream, context), PlayerListener,
    VideoListener {

    /**
     * Last time reported by the time and progress callbacks, in seconds, as getLastPosition
     * returns it like the other players.
     */
    private var progress = 0L

    init {
        // The configured player id and the stream URL create the player, and this instance serves
        // as both its player listener and its video listener.
        Dailymotion.createPlayer(
            context,
            StringsManager.getInstance().getString(R.string.an_cfg_dailymotion_player_id),
            stream.url,
            playerListener = this,
            videoListener = this,
            setupListener = object : Dailymotion.PlayerSetupListener {
                override fun onPlayerSetupSuccess(player: PlayerView) {
                    Log.d(TAG, "Successfully created dailymotion player ${stream.url}")
                    val playerLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // If no container is registered, the view is not attached, but it is still
                    // stored in the next line.
                    VideoPlayersViewUtils.dmPlayerContainer?.addView(player, playerLayoutParams)
                    VideoPlayersViewUtils.dmPlayer = player
                }

                override fun onPlayerSetupFailed(error: PlayerError) {
                    Log.e(TAG, "onPlayerSetupFailed" + error.code + "," + error.title + "," + error.message)
                }
            })
        // PREPARING is reported right after createPlayer returns, without waiting for the setup
        // callback.
        preparePlayer()
    }

    override fun getLastPosition(): Long {
        return progress
    }

    override fun preparePlayer() {
        onPlayPrepare()
    }

    override fun play() {
        super.play()
        // super.play only clears isStopped and sets isFirstTry; STARTED is reported later, when
        // the SDK fires onVideoPlay.
        VideoPlayersViewUtils.dmPlayer?.play()
    }

    override fun pause() {
        super.pause()
        VideoPlayersViewUtils.dmPlayer?.pause()
    }

    override fun stop() {
        super.stop()
        // Stopping only pauses the SDK player; its view stays in the container.
        VideoPlayersViewUtils.dmPlayer?.pause()
        // STOPPED is reported directly here with the elapsed listening time and the last position
        // in seconds.
        PlayerManager.getInstance().updateEntry(StreamEvent(stream, StreamEvent.State.STOPPED, listeningTime, getLastPosition()))
    }

    override fun seekToPosition(value: Long) {
        // The value is passed to the SDK unchanged, with no unit conversion.
        VideoPlayersViewUtils.dmPlayer?.seekTo(value)
    }

    override fun onFullScreenStatusUpdated() {
        super.onFullScreenStatusUpdated()
        // isFullScreen has already been set by the bus subscription in StreamPlayer before this
        // hook runs.
        VideoPlayersViewUtils.dmPlayer?.setFullscreen(isFullScreen)
    }


    override fun onVideoTimeChange(playerView: PlayerView, time: Long) {
        super.onVideoTimeChange(playerView, time)
        // Both time and progress callbacks overwrite the same field, so whichever fires last
        // decides what getLastPosition returns.
        progress = time
    }
    override fun onVideoProgress(playerEvent: PlayerView, time: Long) {
        super.onVideoProgress(playerEvent, time)
        progress = time
    }
    override fun onPlayerStart(playerView: PlayerView) {
        super.onPlayerStart(playerView)
    }
    override fun onVideoPlay(playerView: PlayerView) {
        super.onVideoPlay(playerView)
        // onPlayStart keeps an existing start time, reports STARTED and restarts the 500 ms
        // progress loop.
        onPlayStart()
    }
    override fun onVideoPause(playerView: PlayerView) {
        super.onVideoPause(playerView)
        // Reports PAUSED with the elapsed listening time, then stops the progress loop.
        onPlayPause()
    }
    override fun onVideoEnd(playerView: PlayerView) {
        super.onVideoEnd(playerView)
        // onPlayEnd reports STOPPED using stream.duration as the position instead of the last
        // reported progress.
        onPlayEnd()
    }
    override fun onPlayerError(playerView: PlayerView, error: PlayerError) {
        super.onPlayerError(playerView, error)
        // Reports ERROR, stops progress updates and marks the player stopped.
        onPlayError()
    }
    override fun onFullscreenRequested(playerDialogFragment: DialogFragment) {
        super.onFullscreenRequested(playerDialogFragment)
        // The bus carries true when the SDK asks to enter fullscreen.
        FullScreenRequestBus.getInstance().post(true)
    }
    override fun onFullscreenExit(playerView: PlayerView) {
        super.onFullscreenExit(playerView)
        // The bus carries false when the SDK leaves fullscreen.
        FullScreenRequestBus.getInstance().post(false)
    }
}
