package com.garmefen.play.media

import android.app.NotificationManager
import android.content.Intent
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import com.garmefen.play.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PlaybackTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() = stopPlayback()

    /** A live stream's play starts the service and its media3 player on the stand-in's stream; media buttons drive it. */
    @Test
    fun liveStationPlaysWithNotificationAndMediaButtons() {
        val activity = startApp().get()
        val service = play("jazz-fm-live")
        assertTrue(pm.isPlaying && service.getPlayer()!!.isPlaying)
        assertEquals("jazz-fm-live", pm.currentStream!!.id)
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertTrue(idleUntil(3000) { nm.allNotifications.isNotEmpty() })

        val receiver = MediaButtonIntentReceiver()
        fun press(code: Int) = receiver.onReceive(activity, Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code)))
        // A buffering stall of the live stand-in also reports PAUSED, and the app drops a pause that comes then.
        assertTrue(idleUntil(3000) { pm.isPlaying })
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.PAUSED && service.getPlayer()?.playWhenReady == false })
        idleUntil(1500) { false }
        assertEquals(StreamEvent.State.PAUSED, pm.currentState)
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        assertTrue(idleUntil(5000) { pm.isPlaying && service.getPlayer()?.isPlaying == true })
        press(KeyEvent.KEYCODE_MEDIA_STOP)
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.STOPPED })
    }
}
