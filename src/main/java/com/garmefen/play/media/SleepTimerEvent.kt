/*
 * Carries the minutes left on a sleep timer. The status itself is hidden, and only isDone reveals
 * whether it equals done.
 */
package com.garmefen.play.media

class SleepTimerEvent(
    val remainingMinutes: Long,
    private val status: Status
) {
    val isDone: Boolean
        get() = status == Status.done

    enum class Status {
        progress,
        done
    }

}
