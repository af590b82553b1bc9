/*
 * Holds the settings of one alarm: its on/off flag, the stream to play, the one-time date and the
 * repeat days. disable resets all of these except streamId and streamUrl.
 */
package com.garmefen.play.services.alarm

import com.garmefen.play.media.StreamInfo
import java.util.ArrayList
import java.util.Calendar

class AlarmState {
    var isEnabled: Boolean = false
    var streamId: String? = null
    var streamUrl: String? = null
    var streamToPlay: StreamInfo? = null
    var repeatDays: BooleanArray = booleanArrayOf(false, false, false, false, false, false, false)
    var alarmDate: Calendar? = Calendar.getInstance()
    var repeatCalendarDays: MutableList<Int> = ArrayList()

    /**
     * Whether the alarm repeats depends only on repeatCalendarDays, not on the repeatDays flags.
     */
    val isRepeat: Boolean
        get() {
            return repeatCalendarDays.size > 0
        }

    fun disable() {
        isEnabled = false
        repeatDays = booleanArrayOf(false, false, false, false, false, false, false)
        alarmDate = Calendar.getInstance()
        repeatCalendarDays = ArrayList()
        streamToPlay = null
    }
}
