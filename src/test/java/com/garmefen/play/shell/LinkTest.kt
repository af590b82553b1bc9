/*
 * Drives MainActivity through intents that carry a resource type and id, and through a view intent
 * for a shared link, then checks which fragment shows or which stream PlayerManager plays. target
 * builds the extras intent and shownFragment finds the screen on show. The steps depend on their
 * order: the station must be open before its share button exists, and the link intent is built
 * from the text that the share produced.
 */
package com.garmefen.play.shell

import android.content.Intent
import android.net.Uri
import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.channel.ChannelFragment
import com.garmefen.play.ui.station.StationFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Every intent goes to the one controller, so each later target arrives through newIntent on an
 * activity that is already running.
 */
@RunWith(AppTestRunner::class)
class LinkTest {

    /**
     * Builds an intent whose extras name the resource. Every call attaches the same "id" extra, so
     * the cases differ only in type and resource id.
     */
    private fun target(type: String, id: String) = Intent().putExtra("resource_type", type).putExtra("resource_id", id).putExtra("id", "n-1")

    /**
     * Searches only one level down, in the child fragments of each top-level fragment. The last
     * visible one counts as the shown screen, and the result is null when none is visible.
     */
    private fun shownFragment(main: MainActivity) = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.lastOrNull { it.isVisible }

    /** A notification opens a station, whose shared link plays its live stream; other extras open a channel or play a stream. */
    @Test
    fun sharedLinksAndNotificationTargetsOpenOrPlayTheirTarget() {
        // The station target rides on the launch intent itself, not on a later newIntent.
        val controller = launch(returning = true, target("station", "city-news"))
        val main = controller.get()
        assertTrue(idle(10) { shownFragment(main) is StationFragment })
        idle(2)
        // Throws if no fragment is shown, because of the !!.
        shownFragment(main)!!.requireView().findViewById<View>(R.id.share).performClick()
        var shared: Intent? = null
        // nextStartedActivity removes the intent it returns, so the poll keeps it in shared while
        // it waits.
        assertTrue(idle { shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; shared != null })
        // The share is a chooser, and the real send intent with its text sits in EXTRA_INTENT.
        val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, "City News 24" in text && "/s/" in text)
        // The stand-in's links name its own address; the app opens a share code on its link host
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/s/" + text.substringAfterLast("/s/"))))
        // The link intent is built from the text after the last "/s/" in the shared text. The
        // check passes once PlayerManager reports that stream.
        assertTrue(idle(10) { PlayerManager.getInstance().currentStream?.id == "city-news-live" })

        controller.newIntent(target("channel", "jazz-stories"))
        // A channel target only opens a page, and a stream target also starts playback.
        assertTrue(idle { shownFragment(main) is ChannelFragment })
        controller.newIntent(target("stream", "jazz-stories-1"))
        assertTrue(idle(10) { PlayerManager.getInstance().currentStream?.id == "jazz-stories-1" })
    }
}
