package com.garmefen.play.media

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.player.PlayerFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PlayerScreenTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() = stopPlayback()

    /**
     * J9 on screen: a play opens the full player; collapsed, the mini player shows the station's logo, names and a
     * pause button; a tap on it or ShowPlayerEvent expands the player again, which shows the stream's ICY title.
     */
    @Test
    fun livePlayShowsPlayerMiniPlayerAndTrackTitle() {
        val activity = startApp(returning = true).get()
        play("jazz-fm-live")
        val player = activity.player()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.EXPANDED })
        assertEquals("Blue Note Jazz live", player.text(R.id.header))
        player.findViewById<View>(R.id.collapse).performClick()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.COLLAPSED })
        val mini = player.findViewById<View>(R.id.miniPlayer)
        assertEquals("Blue Note Jazz", mini.text(R.id.miniSubTitle))
        assertNotNull(mini.findViewById<ImageView>(R.id.miniImage).drawable)
        val miniPlay = mini.findViewById<ImageView>(R.id.miniPlay)
        assertEquals(R.drawable.new_pause, shadowOf(miniPlay.drawable).createdFromResId)
        mini.performClick()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.EXPANDED })
        player.findViewById<View>(R.id.collapse).performClick()
        UIEventBus.getInstance().post(ShowPlayerEvent())
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.EXPANDED })
        val titles = listOf("Miles Davis - So What", "Nina Simone - Feeling Good", "Dave Brubeck - Take Five") // the stand-in's
        assertTrue(idleUntil(15000) { player.text(R.id.name) in titles })
        assertEquals(player.text(R.id.name), mini.text(R.id.miniTitle))
        miniPlay.performClick()
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.PAUSED })
        assertEquals(R.drawable.new_play, shadowOf(miniPlay.drawable).createdFromResId)
    }
}

/** The player screen that MainActivity added. */
fun MainActivity.player(): View = supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().first().requireView()

fun MainActivity.panel(): SlidingUpPanelLayout = findViewById(R.id.slidingLayout)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** As idleUntil, with a frame for the player's panel at each step: Robolectric draws nothing, and the panel slides as it draws. */
fun MainActivity.idleFrames(timeoutMs: Long, done: () -> Boolean) = idleUntil(timeoutMs) { panel().computeScroll(); done() }
