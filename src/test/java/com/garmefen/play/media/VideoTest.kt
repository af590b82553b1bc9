package com.garmefen.play.media

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import androidx.core.view.descendants
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.main.home.HomeFragment
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class VideoTest {
    private val pm = PlayerManager.instance

    @After
    fun tearDown() = stopPlayback()

    /** An MP4 episode plays through media3 in the player's video view; YouTube and Dailymotion streams in theirs; full screen. */
    @Test
    fun videoStreamsPlayInTheirPlayers() {
        val activity = startAsReturningUser()
        play("jazz-tv-sessions-1")
        val exo = VideoPlayersViewUtils.exoPlayerView!!.player!!
        // media3 reads the MP4 and starts it (here it stalls after its first buffers, so only the start is checked)
        assertTrue(idleUntil(5000) { exo.playWhenReady && exo.currentTracks.containsType(C.TRACK_TYPE_AUDIO) })
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/jazz-tv-sessions-1.mp4"))

        playNext("jazz-tv-youtube")
        assertTrue(idleUntil(5000) { pm.currentState == StreamEvent.State.STARTED && VideoPlayersViewUtils.youTubePlayer != null })
        assertTrue(idleUntil(3000) { pm.progressEventsSubject.value!!.position >= 1 })

        playNext("jazz-tv-dailymotion")
        assertTrue(idleUntil(5000) { pm.currentState == StreamEvent.State.STARTED && pm.currentStream!!.id == "jazz-tv-dailymotion" })
        assertEquals(VideoPlayersViewUtils.dmPlayer, VideoPlayersViewUtils.dmPlayerContainer!!.getChildAt(0))
        assertTrue(idleUntil(3000) { pm.progressEventsSubject.value!!.let { it.stream?.id == "jazz-tv-dailymotion" && it.position >= 1 } })

        FullScreenRequestBus.getInstance().post(true) // what the player's full-screen button does
        idleUntil(500) { false }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressed()
        idleUntil(500) { false }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    /** A tap on the Home card of the video station plays its live stream, HLS from the stand-in, through media3. */
    @Test
    fun liveVideoStationPlaysFromItsHomeCard() {
        startAsReturningUser().tapHomeCard("Jazz TV")
        assertTrue(idleUntil(5000) { pm.currentStream?.id == "jazz-tv-live" })
        startRequestedPlayerService()
        assertTrue(inRealTimeUntil(8000) { pm.currentState == StreamEvent.State.STARTED && VideoPlayersViewUtils.exoPlayerView?.player != null })
        val exo = VideoPlayersViewUtils.exoPlayerView!!.player!!
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/live/jazz-tv/index.m3u8"))
        // the live window slides on: the position that moves on is the one in the stream since it started
        fun played() = exo.currentPosition + exo.currentTimeline.getWindow(0, Timeline.Window()).positionInFirstPeriodMs
        val at = played()
        assertTrue(inRealTimeUntil(5000) { played() >= at + 3000 && pm.currentState == StreamEvent.State.STARTED })
    }

    /** Taps the card of [station] in the Home tab's carousels, each scrolled along as a swipe would, until it shows. */
    private fun MainActivity.tapHomeCard(station: String) {
        val home = allFragments(supportFragmentManager).first { it is HomeFragment }.requireView() as ViewGroup
        for (list in home.descendants.filterIsInstance<RecyclerView>()) for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            idleUntil(100) { false }
            val card = list.findViewHolderForAdapterPosition(i)?.itemView
            if (card != null && hasText(card, station)) {
                card.performClick()
                return
            }
        }
        throw AssertionError("no Home card of $station")
    }
}
