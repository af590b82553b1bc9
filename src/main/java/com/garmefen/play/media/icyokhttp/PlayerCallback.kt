package com.garmefen.play.media.icyokhttp

import android.media.AudioTrack

/**
 * Callbacks of a stream player that reads ICY metadata: start, stop, failure, metadata entries
 * (such as StreamTitle), the audio track it creates and its PCM buffer state.
 */
interface PlayerCallback {
    fun playerStarted()

    fun playerPCMFeedBuffer(isPlaying: Boolean, audioBufferSizeMs: Int, audioBufferCapacityMs: Int)

    fun playerStopped(perf: Int)

    fun playerException(t: Throwable?)

    fun playerMetadata(key: String?, value: String?)

    fun playerAudioTrackCreated(audioTrack: AudioTrack?)
}
