/*
 * Stand-in for the Dailymotion SDK's video listener (the SDK is not served by any registry): the
 * callbacks the app overrides, each a no-op by default. Times are in seconds.
 */
package com.dailymotion.player.android.sdk.listeners

import com.dailymotion.player.android.sdk.PlayerView

interface VideoListener {
    fun onVideoTimeChange(playerView: PlayerView, time: Long) {}

    fun onVideoProgress(playerView: PlayerView, time: Long) {}

    fun onVideoPlay(playerView: PlayerView) {}

    fun onVideoPause(playerView: PlayerView) {}

    fun onVideoEnd(playerView: PlayerView) {}
}
