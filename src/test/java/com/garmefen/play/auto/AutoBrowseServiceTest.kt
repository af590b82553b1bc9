package com.garmefen.play.auto

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.idleUntil
import com.garmefen.play.media.startRequestedPlayerService
import com.garmefen.play.media.stopPlayback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * A car browses the app's media browser service. The service is found the way a car finds
 * it, by the manifest's media browser intent filter, and a MediaBrowserCompat connects to it with bindService.
 * Robolectric doesn't create services on bindService: the service is created by Robolectric.buildService, asked
 * for its binder with the binding intent (as Android does), and that binder is what bindService hands back.
 * car_opened is logged once per process: the browsing test, which checks it, runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

    /** Connects a MediaBrowserCompat to the service found by the media browser intent filter, as a car does. */
    private fun connect(): Pair<MediaBrowserCompat, AutoBrowseService> {
        TestServer.start()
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
        val browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        waitFor("connection") { connected }
        return browser to service
    }

    private fun events() = ShadowLog.getLogsForTag("V2Analytics").map { it.msg.substringBefore(",").removePrefix("Event: ") }

    @Test
    fun carBrowsesHomeLibraryAndExplore() {
        val browser = connect().first
        assertEquals(listOf("tab_home", "tab_library", "tab_explore"), browser.children(browser.root).map { it.mediaId })
        assertEquals(6, browser.children("tab_home").size)
        assertTrue(browser.titles("home/top_stations").contains("Blue Note Jazz"))
        assertTrue(browser.titles("home/recommended").isNotEmpty())
        assertTrue(events().contains("car_opened"))
        assertEquals(listOf("lib/recent"), browser.children("tab_library").map { it.mediaId })

        // Explore: genres and categories from the stand-in's search, then their stations and podcasts.
        assertTrue(browser.titles("explore/genres").contains("Jazz"))
        assertTrue(browser.titles("genre:Jazz").contains("Blue Note Jazz"))
        val categories = browser.children("explore/categories").associate { it.description.title.toString() to it.mediaId!! }
        assertEquals(setOf("Arts", "News", "Comedy", "Science"), categories.keys)
        assertTrue(browser.titles(categories.getValue("Science")).contains("Science Hour"))
    }

    /**
     * A car's MediaControllerCompat (made from the browser's session token) sends a command to the system's media
     * session service, which passes it to the session's callback binder. Robolectric has no such service (its
     * media_session binder is an empty proxy, so the controller's commands end there): the test passes it on instead.
     */
    private fun AutoBrowseService.command(send: android.media.session.ISessionCallback.() -> Unit) {
        val compat = AutoBrowseService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }
            .get(this) as android.support.v4.media.session.MediaSessionCompat
        val stub = android.media.session.MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }
            .get(compat.mediaSession) as android.media.session.ISessionCallback
        stub.send()
    }

    @Test
    fun carPlaysStationPodcastAndEpisodeAndSkipsWithinTheChannel() {
        val (browser, service) = connect()
        val pm = PlayerManager.instance
        fun playing(streamId: String) = idleUntil(10000) { pm.isPlaying && pm.currentStream?.id == streamId }
        val car = "car.host"

        assertTrue(browser.children("home/top_stations").any { it.mediaId == "station:jazz-fm" })
        service.command { onPlayFromMediaId(car, 0, 0, "station:jazz-fm", null) }
        startRequestedPlayerService()
        assertTrue(playing("jazz-fm-live"))
        // A podcast plays its newest episode; an episode plays itself.
        assertTrue(browser.children("home/top_podcasts").any { it.mediaId == "podcast:jazz-stories" })
        service.command { onPlayFromMediaId(car, 0, 0, "podcast:jazz-stories", null) }
        assertTrue(playing("jazz-stories-3"))
        service.command { onPlayFromMediaId(car, 0, 0, "episode:jazz-stories-2", null) }
        assertTrue(playing("jazz-stories-2"))
        // Next and previous follow the channel's episode list, newest first.
        service.command { onNext(car, 0, 0) }
        assertTrue(playing("jazz-stories-1"))
        service.command { onPrevious(car, 0, 0) }
        assertTrue(playing("jazz-stories-2"))

        assertTrue(events().containsAll(listOf("car_item_clicked", "car_playback_requested", "car_playback_started",
            "car_now_playing_opened", "car_next", "car_previous")))
    }

    @After
    fun tearDown() = stopPlayback()
}
