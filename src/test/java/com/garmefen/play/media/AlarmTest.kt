/*
 * Drives the player's alarm through its dialog. A one-shot alarm is saved, then found in the
 * shadow AlarmManager, then fired while playback is stopped, and the same stream must start again.
 * After that, a repeating alarm on two days is set and checked. The steps rely on the activity and
 * stream from startAsReturningUser and play, and tearDown stops playback after the test.
 */
package com.garmefen.play.media

import android.app.AlarmManager
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AlarmDialog

@RunWith(AppTestRunner::class)
class AlarmTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() = stopPlayback()

    /** The player's alarm button opens AlarmDialog; saved, the alarm is scheduled and, fired, plays the stream again. */
    @Test
    fun alarmSetInTheDialogPlaysTheStream() {
        val activity = startAsReturningUser()
        play("jazz-fm-live")
        activity.findViewById<View>(R.id.alarmBtn).performClick()
        // The condition is never true, so this wait only lets the main looper run for its full
        // span, giving the dialog fragment time to be shown before it is looked up by tag.
        idleUntil(500) { false }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("alarm_dialog") as AlarmDialog).dialog as AlertDialog
        dialog.findViewById<SwitchCompat>(R.id.alarmSwitchBtn)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(500) { false }
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(pm.alarmActive())

        // Stopping first means the later isPlaying check proves that the fired alarm, not the
        // earlier play call, started the stream.
        pm.stop(true)
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.STOPPED })
        alarms.fireAlarm(alarm) // the system sends the alarm's broadcast to AlarmReceiver
        assertTrue(idleUntil(8000) { pm.isPlaying && pm.currentStream?.id == "jazz-fm-live" })
        assertFalse(pm.alarmActive()) // a one-shot alarm is spent once it played

        // Repeated on Monday and Wednesday: each day has its own weekly alarm
        activity.findViewById<View>(R.id.alarmBtn).performClick()
        idleUntil(500) { false }
        val again = (activity.supportFragmentManager.findFragmentByTag("alarm_dialog") as AlarmDialog).dialog as AlertDialog
        again.findViewById<SwitchCompat>(R.id.alarmSwitchBtn)!!.isChecked = true
        again.findViewById<View>(R.id.repeatAlarm)!!.performClick()
        idleUntil(500) { false }
        val days = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks list positions 0 and 2 of the days dialog; the assertion at the end expects
        // exactly two alarms from these two picks.
        for (day in listOf(0, 2)) days.listView.performItemClick(days.listView.getChildAt(day), day, day.toLong())
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The days dialog is confirmed before the alarm dialog, so the repeat choice is already
        // set when the alarm is saved.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(500) { false }
        // The list must hold exactly two alarms, each repeating every 7 × INTERVAL_DAY
        // milliseconds, one per chosen day. The earlier one-shot alarm must no longer be
        // scheduled.
        assertEquals(listOf(AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 7), alarms.scheduledAlarms.map { it.interval })
    }
}
