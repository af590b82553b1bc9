package com.garmefen.play.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.R
import com.garmefen.play.TestServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The app started from its launcher intent as a returning user: the flags and the country that onboarding stores at
 * its end are set first, so MainActivity shows the tabs at once.
 */
fun startAsReturningUser(): MainActivity {
    val activity = com.garmefen.play.media.startApp(returning = true).get()
    settle(30) { activity.findViewById<View>(R.id.bottomNavigation)?.isShown == true }
    settle(3)
    return activity
}

/** The user id the stand-in gave the app at its start. */
fun userId(): String = com.garmefen.play.data.profile.ProfileManager.getInstance().userId!!

/** Runs the main looper and lets background work run until [done] holds (at most [seconds]). */
fun settle(seconds: Int = 8, done: () -> Boolean = { false }): Boolean {
    repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(100)
    }
    return done()
}

fun MainActivity.selectTab(id: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
    settle(2)
}

/** The texts of the shown TextViews of the activity. */
fun MainActivity.texts(): List<String> = shownTexts(window.decorView)

private fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The shown TextView that shows [text]. */
fun MainActivity.withText(text: String): View? = withText(window.decorView, text)

private fun withText(root: View, text: String): View? = when {
    !root.isShown -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { withText(root.getChildAt(it), text) }
    else -> null
}

/** Taps the shown view that shows [text], or the nearest parent that takes taps (a list row). */
fun MainActivity.tap(text: String) {
    var v: View? = withText(text) ?: error("no shown \"$text\" in ${texts()}")
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
    settle(2)
}

/** The shown fragments, innermost last. */
fun shownFragments(fm: FragmentManager): List<Fragment> =
    fm.fragments.filter { it.isVisible }.flatMap { listOf(it) + shownFragments(it.childFragmentManager) }

fun MainActivity.shows(type: Class<*>): Boolean = shownFragments(supportFragmentManager).any { type.isInstance(it) }

/** What the API stand-in keeps of what it received. */
fun stubState(): String = request("GET", "_stub/state")

fun request(method: String, path: String, headers: Map<String, String> = emptyMap(), body: String? = null): String {
    val c = URL(TestServer.server.baseUrl() + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
    if (body != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    return (if (c.responseCode < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: ""
}

/** The shown view with [id] (a station page's AUDIO and VIDEO pages hold the same ids). */
fun MainActivity.shown(id: Int): View {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v.id == id -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(window.decorView) ?: error("no shown view ${resources.getResourceEntryName(id)}")
}
