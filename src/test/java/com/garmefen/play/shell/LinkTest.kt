package com.garmefen.play.shell

import android.content.Intent
import android.net.Uri
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.channel.ChannelFragment
import com.garmefen.play.ui.station.StationFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.HttpURLConnection
import java.net.URL

@RunWith(AppTestRunner::class)
class LinkTest {

    private fun shareCode(body: String): String {
        val connection = URL(TestServer.server.baseUrl() + "shares").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return Regex("\"code\"\\s*:\\s*\"([^\"]+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]
    }

    private fun target(type: String, id: String) = Intent().putExtra("resource_type", type).putExtra("resource_id", id).putExtra("id", "n-1")

    private fun shownFragment(main: MainActivity) = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.lastOrNull { it.isVisible }

    /** J15: a station's share link plays its live stream; notification extras open a channel or a station, or play a stream. */
    @Test
    fun shareLinksAndNotificationTargetsOpenOrPlayTheirTarget() {
        TestServer.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/s/" + shareCode("{\"stationId\":\"jazz-fm\"}")))
        val controller = launch(returning = true, link)
        val main = controller.get()
        assertTrue(idle(10) { PlayerManager.getInstance().currentStream?.id == "jazz-fm-live" })

        controller.newIntent(target("channel", "jazz-stories"))
        assertTrue(idle { shownFragment(main) is ChannelFragment })
        controller.newIntent(target("station", "city-news"))
        assertTrue(idle { shownFragment(main) is StationFragment })
        controller.newIntent(target("stream", "jazz-stories-1"))
        assertTrue(idle(10) { PlayerManager.getInstance().currentStream?.id == "jazz-stories-1" })
    }
}
