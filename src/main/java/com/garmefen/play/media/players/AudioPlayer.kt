/*
 * An audio stream player built on SimpleExoStreamPlayer that calls its initPlayer with the given
 * context as soon as it is constructed.
 */
package com.garmefen.play.media.players

import android.content.Context

import androidx.media3.common.Player

import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.icyokhttp.PlayerCallback

class AudioPlayer(stream: StreamInfo, context: Context) : SimpleExoStreamPlayer(stream, context), Player.Listener, PlayerCallback {
    init {
        initPlayer(context)
    }
}
