/*
 * Plays a stream through the ExoPlayer held by the base class and attaches that player to the
 * shared player view. Each prepare builds a media source for the stream URL, chooses HLS or
 * progressive from the live flag and isFirstTry, starts playback, and for non-live streams resumes
 * from a saved position.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.garmefen.play.R
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.ui.player.VideoPlayersViewUtils

open class VideoPlayer(stream: StreamInfo, context: Context) :
    SimpleExoStreamPlayer(stream, context), Player.Listener {

    init {
        initPlayer(context)
        // The binding is posted to the view's queue, so setPlayer runs later on the view's thread.
        // If no view is registered, nothing is attached.
        VideoPlayersViewUtils.exoPlayerView?.post {
            VideoPlayersViewUtils.exoPlayerView?.setPlayer(exoPlayer)
        }
    }

    override fun preparePlayer() {
        onPlayPrepare()

        val applicationContext = context
        val userAgent: String = Util.getUserAgent(
            applicationContext,
            Util.getUserAgent(
                applicationContext,
                context.getString(R.string.cfg_application_name)
            )
        )

        val dataSourceFactory =
            createDataSourceFactory(applicationContext, userAgent)

        // Progressive on the first try of a non-live stream, HLS otherwise
        val mediaSource: MediaSource = if (stream.live || !isFirstTry) {
            // A live stream, or any try after the first, uses HLS. For example, live=false with
            // isFirstTry=false still takes this branch.
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        }

        exoPlayer!!.prepare(mediaSource)
        exoPlayer!!.playWhenReady = true

        if (!stream.live) {
            val position = getLastPosition()
            // Zero is treated as no saved position, so playback starts from the beginning.
            if (position != 0L)
                exoPlayer!!.seekTo(position)
        }
    }

    /**
     * The HTTP factory is wrapped in DefaultDataSource, so network URIs are fetched with the given
     * user agent and redirects between http and https are followed.
     */
    fun createDataSourceFactory(context: Context, userAgent: String): DefaultDataSource.Factory {
        return DefaultDataSource.Factory(
            context,
            DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true)
        )
    }

    override fun stop() {
        super.stop()
    }
}
