/*
 * Stand-in for the Dailymotion SDK's player listener (the SDK is not served by any registry): the
 * callbacks the app overrides, each a no-op by default.
 */
package com.dailymotion.player.android.sdk.listeners

import androidx.fragment.app.DialogFragment
import com.dailymotion.player.android.sdk.PlayerView
import com.dailymotion.player.android.sdk.webview.error.PlayerError

interface PlayerListener {
    fun onPlayerStart(playerView: PlayerView) {}

    fun onPlayerError(playerView: PlayerView, error: PlayerError) {}

    fun onFullscreenRequested(playerDialogFragment: DialogFragment) {}

    fun onFullscreenExit(playerView: PlayerView) {}
}
