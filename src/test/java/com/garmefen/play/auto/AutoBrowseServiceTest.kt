package com.garmefen.play.auto

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.data.profile.ProfileManager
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
 * J23: a car browses the app's media browser service. The service is found the way a car finds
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

    @Test
    fun carBrowsesHomeLibraryAndExplore() {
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
        lateinit var browser: MediaBrowserCompat
        browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        waitFor("connection") { connected }

        assertEquals(listOf("tab_home", "tab_library", "tab_explore"), browser.children(browser.root).map { it.mediaId })
        assertEquals(6, browser.children("tab_home").size)
        assertTrue(browser.titles("home/top_stations").contains("Blue Note Jazz"))
        assertTrue(browser.titles("home/recommended").isNotEmpty())
        fun events() = ShadowLog.getLogsForTag("V2Analytics").map { it.msg.substringBefore(",").removePrefix("Event: ") }
        assertTrue(events().contains("car_opened"))
        assertEquals(listOf("lib/recent"), browser.children("tab_library").map { it.mediaId })

        // Explore: genres and categories from the stand-in's search, then their stations and podcasts.
        assertTrue(browser.titles("explore/genres").contains("Jazz"))
        assertTrue(browser.titles("genre:Jazz").contains("Blue Note Jazz"))
        val categories = browser.children("explore/categories").associate { it.description.title.toString() to it.mediaId!! }
        assertEquals(setOf("Arts", "News", "Comedy", "Science"), categories.keys)
        assertTrue(browser.titles(categories.getValue("Science")).contains("Science Hour"))
    }
}
