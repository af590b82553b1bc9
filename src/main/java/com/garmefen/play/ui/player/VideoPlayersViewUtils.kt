/*
 * Holds process-wide references to the video frame, the container, the player views, the YouTube
 * player and its fragment, so that other code can reach them. Every field starts null, and nothing
 * here sets or clears it.
 */
package com.garmefen.play.ui.player

import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import com.dailymotion.player.android.sdk.PlayerView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

object VideoPlayersViewUtils {

    var videoFrame: RelativeLayout? = null
    var dmPlayerContainer: FrameLayout? = null
    var videoView: VideoView? = null
    var exoPlayerView: androidx.media3.ui.PlayerView? = null
    var dmPlayer: PlayerView? = null
    var youTubePlayer: YouTubePlayer? = null
    var youtubeFragment: YouTubePlayerSupportFragment? = null
}
