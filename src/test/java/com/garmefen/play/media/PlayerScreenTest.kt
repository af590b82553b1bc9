package com.garmefen.play.media

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(AppTestRunner::class)
class PlayerScreenTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() = stopPlayback()

    /**
     * On screen, a play opens the full player; collapsed, the mini player shows the station's logo, names and a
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
        // a buffering stall of the live stand-in shows play for a moment
        assertTrue(idleUntil(3000) { pm.isPlaying && shadowOf(miniPlay.drawable).createdFromResId == R.drawable.new_pause })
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

    /** The sleep button's dialog starts a timer that pauses playback when it ends; the dialog's stop cancels it. */
    @Test
    fun sleepButtonTimerPausesPlaybackAndCanBeCancelled() {
        val activity = startApp(returning = true).get()
        val service = play("jazz-fm-live")
        val sleep = activity.player().findViewById<View>(R.id.sleepBtn)
        val clock = TestScheduler() // the timer counts on the computation scheduler: minutes pass at once
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            fun minutes(n: Long) = clock.advanceTimeBy(n, TimeUnit.MINUTES).also { inRealTimeUntil(300) { false } }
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

    /** The player's report, rating and favourite buttons: what they send reaches the stand-in. */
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

    /**
     * The stop controls: the full player's stop button stops the live stream and keeps the player open; a swipe down
     * on the mini player and the full player's close button stop it and hide the player.
     */
    @Test
    fun stopSwipeDownAndCloseStopPlayback() {
        val activity = startApp(returning = true).get()
        val service = play("jazz-fm-live")
        val player = activity.player()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.EXPANDED })
        fun stoppedAndHidden() = activity.idleFrames(3000) {
            pm.currentState == StreamEvent.State.STOPPED && service.getPlayer()?.playWhenReady != true &&
                activity.panel().panelState == PanelState.HIDDEN
        }
        player.findViewById<View>(R.id.stopBtn).performClick()
        assertTrue(idleUntil(3000) { pm.currentState == StreamEvent.State.STOPPED && service.getPlayer()?.playWhenReady != true })
        assertEquals(R.drawable.new_play, shadowOf(player.findViewById<ImageView>(R.id.play_imageView).drawable).createdFromResId)
        assertEquals(PanelState.EXPANDED, activity.panel().panelState)
        player.findViewById<View>(R.id.play).performClick()
        assertTrue(idleUntil(8000) { pm.isPlaying })
        player.findViewById<View>(R.id.collapse).performClick()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.COLLAPSED })
        player.findViewById<View>(R.id.miniPlayer).drag(100f, 10f, 130f)
        assertTrue(stoppedAndHidden())
        MediaButtonIntentReceiver().onReceive(activity, Intent(Intent.ACTION_MEDIA_BUTTON) // a headset's play brings the player back
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)))
        assertTrue(activity.idleFrames(8000) { pm.isPlaying && activity.panel().panelState == PanelState.EXPANDED })
        player.findViewById<View>(R.id.close).performClick()
        assertTrue(stoppedAndHidden())
    }

    /**
     * The full player on a live station: the live mark without seek bar, position or skip buttons, the cast button,
     * the details panel with the station's about page, and share of the stream's link.
     */
    @Test
    fun livePlayerShowsDetailsPanelAndSharesTheStream() {
        val activity = startApp(returning = true).get()
        play("jazz-fm-live")
        val player = activity.player()
        assertTrue(activity.idleFrames(3000) { activity.panel().panelState == PanelState.EXPANDED })
        assertTrue(player.findViewById<View>(R.id.live).isShown)
        for (id in listOf(R.id.progressBar, R.id.forward_layout, R.id.backward_layout))
            assertEquals(View.GONE, player.findViewById<View>(id).visibility)
        assertEquals("", player.text(R.id.streamProgress))
        assertTrue(player.findViewById<View>(R.id.castBtn).isShown)

        val details = player.findViewById<com.garmefen.play.ui.channel.ChannelDetailsView>(R.id.channelDetailsView)
        val nested = player.findViewById<SlidingUpPanelLayout>(R.id.nested_sliding_up_panel_layout)
        nested.drag(100f, nested.height - 20f, 40f) // the details bar at the bottom, drawn up
        assertTrue(activity.idleFrames(3000) { nested.computeScroll(); nested.panelState == PanelState.EXPANDED })
        assertEquals("About", details.tabLayout.getTabAt(0)!!.text)
        assertTrue(idleUntil(5000) { details.findViewById<TextView>(R.id.description)?.text.toString() == "Jazz around the clock from the French Quarter." })
        assertTrue(details.findViewById<View>(R.id.paypalDonate_cardView).isShown)

        player.findViewById<View>(R.id.share).performClick()
        var shared: Intent? = null
        assertTrue(idleUntil(3000) { shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; shared != null })
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Listen live to Blue Note Jazz ") && "/s/" in text)
    }
}

/** A finger's drag over a view, from one height to another in 30 ms steps, then its lift. */
private fun View.drag(x: Float, fromY: Float, toY: Float) {
    val t = SystemClock.uptimeMillis()
    for (i in 0..4) dispatchTouchEvent(MotionEvent.obtain(t, t + 30L * i,
        if (i == 0) MotionEvent.ACTION_DOWN else if (i == 4) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0))
}

fun stub(path: String) = java.net.URL(TestServer.server.baseUrl() + path).readText()

/** The player screen that MainActivity added. */
fun MainActivity.player(): View = supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().first().requireView()

fun MainActivity.panel(): SlidingUpPanelLayout = findViewById(R.id.slidingLayout)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** As idleUntil, with a frame for the player's panel at each step: Robolectric draws nothing, and the panel slides as it draws. */
fun MainActivity.idleFrames(timeoutMs: Long, done: () -> Boolean) = idleUntil(timeoutMs) { panel().computeScroll(); done() }
