package com.garmefen.play.media

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.TestServer
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.player.PlayerFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.junit.After
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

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
        val service = play("jazz-fm-live")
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
        assertTrue(idleUntil(3000) { pm.isPlaying }) // not in a buffering stall, which also reports PAUSED
        miniPlay.performClick()
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.PAUSED && !service.getPlayer()!!.playWhenReady })
        assertEquals(R.drawable.new_play, shadowOf(miniPlay.drawable).createdFromResId)
    }

    /** J12: the sleep button's dialog starts a timer that pauses playback when it ends; the dialog's stop cancels it. */
    @Test
    fun sleepButtonTimerPausesPlaybackAndCanBeCancelled() {
        val activity = startApp(returning = true).get()
        val service = play("jazz-fm-live")
        val sleep = activity.player().findViewById<View>(R.id.sleepBtn)
        val clock = TestScheduler() // the timer counts on the computation scheduler: minutes pass at once
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            fun minutes(n: Long) = clock.advanceTimeBy(n, TimeUnit.MINUTES).also { idleUntil(300) { false } }
            sleep.performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // 15 minutes
            minutes(14)
            assertEquals(60L, pm.sleepTimerEventsSubject.value!!.remainingMinutes)
            assertTrue(sleep.findViewById<View>(R.id.sleepTimerValue).isShown)
            sleep.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // stop
            minutes(2)
            assertTrue(service.getPlayer()!!.playWhenReady)
            sleep.performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            minutes(14)
            assertTrue(idleUntil(3000) { pm.isPlaying })
            minutes(1)
            assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.PAUSED && !service.getPlayer()!!.playWhenReady })
            assertFalse(sleep.findViewById<View>(R.id.sleepTimerValue).isShown)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /** J27 and the player's rating and favourite buttons: what they send reaches the stand-in. */
    @Test
    fun reportRatingAndFavouriteReachTheStandIn() {
        val activity = startApp(returning = true).get()
        val service = play("jazz-fm-live")
        val player = activity.player()
        val like = player.findViewById<View>(R.id.likeLayout)
        assertTrue(idleUntil(5000) { like.isShown })
        like.performClick()
        player.findViewById<View>(R.id.favoriteSection).performClick()
        player.findViewById<View>(R.id.report).performClick()
        idleUntil(1000) { false }
        val report = activity.supportFragmentManager.findFragmentByTag("ReportContentDialog") as androidx.fragment.app.DialogFragment
        val dialog = report.dialog as androidx.appcompat.app.AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil(5000) { !dialog.isShowing })
        val state = stub("_stub/state")
        assertTrue(state, Regex("\"stationKeyOrPrettyUrl\":\"jazz-fm\"").containsMatchIn(state))
        assertTrue(state, Regex("\"favoriteStations\":\\{[^}]*\"jazz-fm\"").containsMatchIn(state))
        assertTrue(idleUntil(3000) { stub("_stub/statistics").contains("\"value\":\"LIKE\"") })
    }
}

fun stub(path: String) = java.net.URL(TestServer.server.baseUrl() + path).readText()

/** The player screen that MainActivity added. */
fun MainActivity.player(): View = supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().first().requireView()

fun MainActivity.panel(): SlidingUpPanelLayout = findViewById(R.id.slidingLayout)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** As idleUntil, with a frame for the player's panel at each step: Robolectric draws nothing, and the panel slides as it draws. */
fun MainActivity.idleFrames(timeoutMs: Long, done: () -> Boolean) = idleUntil(timeoutMs) { panel().computeScroll(); done() }
