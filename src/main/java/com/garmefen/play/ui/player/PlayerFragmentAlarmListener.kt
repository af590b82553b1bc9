/*
 * Reacts to the alarm dialog's result for a PlayerFragment. Cancelling changes nothing. Saving
 * recolours the alarm button and swaps its icon according to whether the alarm is enabled, stamps
 * the current stream's ID and URL onto the state (null without a stream), and passes the state to
 * PlayerManager.
 */
package com.garmefen.play.ui.player

import com.garmefen.play.R
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.services.alarm.AlarmState
import com.garmefen.play.ui.UIResources

import unnamed.AlarmDialog

class PlayerFragmentAlarmListener(private val fragment: PlayerFragment) : AlarmDialog.AlarmDialogListener {
    override fun onCancelAlarm() {

    }

    override fun onSaveAlarm(alarmState: AlarmState) {
        if (alarmState.isEnabled) {
            fragment._binding?.alarmBtn?.setColorFilter(UIResources.Companion.getInstance().colorA)
            fragment._binding?.alarmBtn?.setImageResource(R.drawable.ic_alarm_active)
        } else {
            fragment._binding?.alarmBtn?.setColorFilter(UIResources.Companion.getInstance().colorT)
            fragment._binding?.alarmBtn?.setImageResource(R.drawable.ic_alarm)
        }

        alarmState.streamId = fragment.stream?.id
        alarmState.streamUrl = fragment.stream?.url

        // context!! throws if the fragment is no longer attached when the dialog saves.
        PlayerManager.Companion.getInstance().handleAlarm(fragment.context!!, alarmState)
    }
}
