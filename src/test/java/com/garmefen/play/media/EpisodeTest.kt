package com.garmefen.play.media

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.main.channels.NewStreamRowItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class EpisodeTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() {
        if (pm.currentStream != null) pm.updateStreamSpeedRatio(1f) // the ratio is the app's, not the episode's
        stopPlayback()
    }

    /**
     * An episode, paused from the player, seeks from the seek bar and skips 15 s forward and back; it changes
     * speed, plays on from where it stands, saves its progress in Realm on pause, goes to the next episode and back,
     * and starts again from its saved progress.
     */
    @Test
    fun episodeSeeksSkipsChangesSpeedAndResumesItsProgressAfterNextAndPrevious() {
        val activity = startApp(returning = true).get()
        UIEventBus.getInstance().post(OpenChannelEvent("jazz-stories")) // a show card's click: its episodes are stored
        val exo = play("jazz-stories-2").getPlayer()!!
        val player = activity.player()
        val bar = player.findViewById<SeekBar>(R.id.progressBar)
        fun seconds() = exo.currentPosition / 1000
        fun at(range: LongRange) = idleUntil(8000) { seconds() in range }.let { assertTrue("at ${seconds()} s", it) }
        fun playPause(play: Boolean) {
            assertTrue(idleUntil(8000) { pm.isPlaying != play }) // the other state, not a buffering stall
            player.findViewById<View>(R.id.play).performClick()
            assertTrue(idleUntil(8000) { pm.isPlaying == play && exo.playWhenReady == play })
        }
        assertEquals(150, bar.max)
        playPause(false)
        bar.progress = 60
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        at(60L..60L)
        player.findViewById<View>(R.id.forward_button).performClick()
        at(75L..75L)
        assertEquals("01:15", player.text(R.id.streamProgress))
        player.findViewById<View>(R.id.backward_button).performClick()
        at(60L..60L)
        val speed = player.findViewById<View>(R.id.speedRatio)
        speed.performClick()
        assertEquals("1.5x", speed.text(R.id.textView))
        assertTrue(idleUntil(3000) { exo.playbackParameters.speed == 1.5f })
        playPause(true)
        at(61L..100L) // plays on from the seek
        playPause(false)
        val paused = seconds()
        assertTrue(idleUntil(3000) { Math.abs(streamInRealm("jazz-stories-2").progress - paused / 150.0) < 0.01 }) // saved

        pm.next() // what Android Auto's skip calls; the phone's player has no next button
        assertTrue(idleUntil(8000) { pm.currentStream?.id == "jazz-stories-1" && pm.isPlaying }) // the show lists the newest first
        assertTrue(idleUntil(3000) { player.text(R.id.header) == "Storyville" })
        pm.prev()
        assertTrue(idleUntil(8000) { pm.currentStream?.id == "jazz-stories-2" && pm.isPlaying })
        at(paused - 1..paused + 10) // from the saved progress, not from the start
        assertEquals("Bebop nights", player.text(R.id.header))
        // the show's rows: another episode, then this one again from where it was left
        playPause(false)
        val left = seconds()
        assertTrue(idleUntil(3000) { Math.abs(streamInRealm("jazz-stories-2").progress - left / 150.0) < 0.01 })
        activity.row("Kind of Blue").performClick()
        assertTrue(idleUntil(8000) { pm.currentStream?.id == "jazz-stories-3" && pm.isPlaying })
        activity.row("Bebop nights").performClick()
        assertTrue(idleUntil(8000) { pm.currentStream?.id == "jazz-stories-2" && pm.isPlaying })
        at(left - 1..left + 10)
    }

    private fun MainActivity.row(name: String): View {
        fun find(v: View): View? = if (v is NewStreamRowItemView && hasText(v, name)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }
}
