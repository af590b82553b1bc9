package com.garmefen.play.media

/**
 * Event containing state and progress of stream
 */
class StreamEvent(var stream: StreamInfo?, var state: State, var time: Long, var position: Long = 0) {

    /**
     * Lifecycle states an event can report; each event holds exactly one.
     */
    enum class State {
        PAUSED,
        ERROR,
        STARTED,
        PREPARING,
        NONE,
        STOPPED,
        END,
        SEEK
    }
}
