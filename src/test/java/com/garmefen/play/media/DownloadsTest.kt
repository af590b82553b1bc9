/*
 * Follows an episode download from request to deletion. A StartDownloadEvent on the UI bus brings
 * up the mobile-data warning, which is rebuilt from its saved state and confirmed. The written
 * file's size is checked, the downloads list is opened through the bus, and playback must read the
 * local file. Finally, a DeleteDownloadEvent removes the file. Each step waits on observable state
 * through idleUntil.
 */
package com.garmefen.play.media

import android.widget.TextView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.DeleteDownloadEvent
import com.garmefen.play.data.bus.OpenAllDownloadedStreamsEvent
import com.garmefen.play.data.bus.StartDownloadEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.station.DownloadStatus
import com.garmefen.play.ui.main.downloads.NewDownloadsListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.NetworkDownloadDialog
import java.io.File

@RunWith(AppTestRunner::class)
class DownloadsTest {
    private val downloads = DownloadManager.instance

    @After
    fun tearDown() = stopPlayback()

    /** On mobile data a warning comes first, also once restored; the file is written, listed, played offline and deleted. */
    @Test
    fun episodeDownloadsPlaysOfflineAndIsDeleted() {
        val activity = startAsReturningUser()
        val bus = UIEventBus.getInstance()
        val episode = streamInRealm("jazz-stories-1")
        bus.post(StartDownloadEvent(episode)) // the download icon's click
        idleUntil(500) { false }
        // The warning comes back from its saved state (as after a rotation), and its Download still downloads
        val fm = activity.supportFragmentManager
        val shown = fm.findFragmentByTag("network_dialog") as NetworkDownloadDialog
        // The state is saved while the shown dialog is still added, before dismiss. The fresh
        // instance is then shown from that state alone, which proves its Download button works
        // without the original object.
        val warning = NetworkDownloadDialog().apply { setInitialSavedState(fm.saveFragmentInstanceState(shown)) }
        shown.dismiss()
        warning.show(fm, "network_dialog")
        idleUntil(500) { false }
        warning.dialog!!.findViewById<TextView>(R.id.download).performClick()
        assertTrue(idleUntil(10000) { downloads.getStreamDownloadStatus(episode) == DownloadStatus.Status.DOWNLOADED })
        val file = File(downloads.streamDownloadPath(StreamInfo(episode))!!)
        // Expected size is a 44-byte WAV header plus 120 s × 16000 per second × 2 bytes, that is
        // 3,840,000 + 44 = 3,840,044 bytes.
        assertEquals(44L + 120 * 16000 * 2, file.length()) // the stand-in's WAV of 120 s

        bus.post(OpenAllDownloadedStreamsEvent())
        assertTrue(idleUntil(3000) { activity.shows<NewDownloadsListFragment>("Storyville") })

        val player = play("jazz-stories-1").getPlayer()!!
        // The current media item's URI path must equal the downloaded file's path, which shows
        // playback uses the local copy.
        assertEquals(file.path, player.currentMediaItem!!.localConfiguration!!.uri.path)
        bus.post(DeleteDownloadEvent(episode))
        // The event only requests deletion, so the file's absence is polled within the limit
        // rather than checked once.
        assertTrue(idleUntil(1000) { !file.exists() })
    }
}
