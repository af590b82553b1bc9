/*
 * Pairs a player command with its target stream and an optional numeric argument that defaults to
 * zero.
 */
package com.garmefen.play.media

class StreamAction(var action: Action, var stream: StreamInfo, var value: Long = 0L) {

    enum class Action {
        PLAY,
        PLAY_CTL,
        SEEK,
        FORWARD,
        BACKWARD,
        PAUSE,
        STOP,
        START_RECORDING,
        STOP_RECORDING,
        SPEED_RATIO_UPDATED
    }
}
