/*
 * Stand-in for the Dailymotion Android player SDK's entry point (the SDK is not served by any
 * registry). createPlayer sets up a PlayerView that renders nothing and keeps its own clock (see
 * PlayerView), hands it to the setup listener on the main thread and starts the video, as a
 * player set to autostart does. Only the members the app calls are here.
 */
package com.dailymotion.player.android.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener
import com.dailymotion.player.android.sdk.webview.error.PlayerError

object Dailymotion {

    interface PlayerSetupListener {
        fun onPlayerSetupSuccess(player: PlayerView)

        fun onPlayerSetupFailed(error: PlayerError)
    }

    fun createPlayer(
        context: Context,
        playerId: String,
        videoId: String? = null,
        playerListener: PlayerListener? = null,
        videoListener: VideoListener? = null,
        setupListener: PlayerSetupListener
    ) {
        Handler(Looper.getMainLooper()).post {
            val player = PlayerView(context, playerListener, videoListener)
            setupListener.onPlayerSetupSuccess(player)
            player.play()
        }
    }
}
