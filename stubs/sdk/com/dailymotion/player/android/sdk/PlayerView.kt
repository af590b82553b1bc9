/*
 * Stand-in for the Dailymotion SDK's player view (the SDK is not served by any registry). It draws
 * nothing and plays nothing: play and pause report themselves to the listeners, and while it
 * "plays" a clock on the main thread reports the position, in whole seconds, once a second.
 */
package com.dailymotion.player.android.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener

class PlayerView internal constructor(
    context: Context,
    private val playerListener: PlayerListener?,
    private val videoListener: VideoListener?
) : View(context) {
    private val clock = Handler(Looper.getMainLooper())
    private var time = 0L
    private var started = false
    private var playing = false

    private val tick = object : Runnable {
        override fun run() {
            time++
            videoListener?.onVideoTimeChange(this@PlayerView, time)
            clock.postDelayed(this, 1000)
        }
    }

    fun play() {
        if (playing) return
        playing = true
        if (!started) {
            started = true
            playerListener?.onPlayerStart(this)
        }
        videoListener?.onVideoPlay(this)
        clock.postDelayed(tick, 1000)
    }

    fun pause() {
        if (!playing) return
        playing = false
        clock.removeCallbacks(tick)
        videoListener?.onVideoPause(this)
    }

    fun seekTo(time: Long) {
        this.time = time
        videoListener?.onVideoTimeChange(this, time)
    }

    fun setFullscreen(fullscreen: Boolean) {
        // Nothing is drawn, so there is no full-screen layout to switch to.
    }
}
