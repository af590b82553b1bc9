package com.garmefen.play.auto

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.session.MediaControllerCompat
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.media.PlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * J23: a car browses and plays through the app's media browser service. The service is found the way a car finds
 * it, by the manifest's media browser intent filter, and a MediaBrowserCompat connects to it with bindService.
 * Robolectric doesn't create services on bindService: the service is created by Robolectric.buildService, asked
 * for its binder with the binding intent (as Android does), and that binder is what bindService hands back.
 */
@RunWith(AppTestRunner::class)
class AutoBrowseServiceTest {
    private val main = shadowOf(Looper.getMainLooper())

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) { if (cond()) return; main.idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        fail("timed out waiting for $what")
    }

    /** A parent's children, opened again (as a driver would) until the app has them. */
    private fun MediaBrowserCompat.children(parentId: String): List<MediaItem> {
        repeat(20) {
            var got: List<MediaItem>? = null
            val callback = object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(id: String, children: List<MediaItem>) { got = children }
            }
            subscribe(parentId, callback)
            waitFor("children of $parentId") { got != null }
            unsubscribe(parentId, callback)
            if (got!!.isNotEmpty()) return got!!
            main.idleFor(Duration.ofMillis(500))
            Thread.sleep(200)
        }
        fail("no children of $parentId")
        return emptyList()
    }

    private fun MediaBrowserCompat.titles(parentId: String) = children(parentId).map { it.description.title.toString() }

    private fun playing() = PlayerManager.getInstance().currentStream?.id

    @Test
    fun carBrowsesHomeLibraryExploreAndPlays() {
        TestServer.start()
        ShadowLog.stream = System.out // DEBUG
        // The driver chose a country in the app on the phone before.
        ProfileManager.getInstance().setCountry("United States", "US")
        val app = RuntimeEnvironment.getApplication()
        val bind = Intent("android.media.browse.MediaBrowserService").setPackage(app.packageName)
        val info = app.packageManager.queryIntentServices(bind, 0).single().serviceInfo
        val component = ComponentName(info.packageName, info.name)
        bind.component = component
        val service = Robolectric.buildService(Class.forName(info.name).asSubclass(AutoBrowseService::class.java), bind)
            .create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind))

        var connected = false
        lateinit var browser: MediaBrowserCompat
        browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        waitFor("connection") { connected }
        val controller = MediaControllerCompat(app, browser.sessionToken).transportControls

        assertEquals(listOf("tab_home", "tab_library", "tab_explore"), browser.children(browser.root).map { it.mediaId })
        val home = browser.children("tab_home").map { it.mediaId!! }
        assertEquals(6, home.size)
        assertTrue(browser.titles("home/top_stations").contains("Blue Note Jazz"))
        assertTrue(browser.titles("home/recommended").isNotEmpty())
        assertTrue(browser.titles("home/top_podcasts").contains("Jazz Stories"))

        // Favourites as the app's favourite toggles set them.
        StationsManager.getInstance().setFavoriteStatus("radio-paris", true)
        ChannelsManager.getInstance().setFavoriteStatus("jazz-stories", true)
        assertEquals(listOf("Radio Paris Pop"), browser.titles("lib/fav_stations"))
        assertEquals(listOf("Jazz Stories"), browser.titles("lib/fav_podcasts"))

        // Explore: genres and categories from the stand-in's search, then their stations and podcasts.
        val genres = browser.children("explore/genres")
        assertTrue(genres.map { it.description.title }.contains("Jazz"))
        assertTrue(browser.titles("genre:Jazz").contains("Blue Note Jazz"))
        val categories = browser.children("explore/categories").associate { it.description.title.toString() to it.mediaId!! }
        assertEquals(setOf("Arts", "News", "Comedy", "Science"), categories.keys)
        assertTrue(browser.titles(categories.getValue("Science")).contains("Science Hour"))

        controller.playFromMediaId("station:jazz-fm", null)
        waitFor("the station's live stream") { playing() == "jazz-fm-live" }
        assertTrue(browser.titles("tab_library").isNotEmpty())
        assertTrue(browser.titles("lib/recent").contains("Blue Note Jazz"))

        controller.playFromMediaId("podcast:jazz-stories", null)
        waitFor("the podcast's newest episode") { playing() == "jazz-stories-3" }
        assertTrue(browser.titles("home/new_episodes").isNotEmpty())

        controller.playFromMediaId("episode:jazz-stories-2", null)
        waitFor("the episode") { playing() == "jazz-stories-2" }
        controller.skipToNext()
        waitFor("the next episode of the channel") { playing() != "jazz-stories-2" }
        val next = playing()
        controller.skipToPrevious()
        waitFor("back to the episode") { playing() == "jazz-stories-2" }
        assertTrue(next == "jazz-stories-1" || next == "jazz-stories-3")

        val events = ShadowLog.getLogsForTag("V2Analytics").map { it.msg.substringBefore(",").removePrefix("Event: ") }
        assertTrue(events.toString(), events.containsAll(listOf("car_opened", "car_item_clicked", "car_playback_requested",
            "car_playback_started", "car_next", "car_previous")))
    }
}
