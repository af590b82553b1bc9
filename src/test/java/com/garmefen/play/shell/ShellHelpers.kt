package com.garmefen.play.shell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.garmefen.play.TestServer
import com.garmefen.play.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Runs the main looper and lets background work run until [done] holds, at most [seconds]. */
fun idle(seconds: Int = 8, done: () -> Boolean = { false }): Boolean {
    repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(100)
    }
    return done()
}

/** MainActivity started by [intent] (the launcher's by default); a returning user has a country and passed onboarding. */
fun launch(returning: Boolean, intent: Intent? = null): ActivityController<MainActivity> {
    TestServer.start()
    val app = RuntimeEnvironment.getApplication()
    if (returning) PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true).putBoolean("onBoardingShown", true)
        .putString("selectedCountryIso", "US").putString("selectedCountryName", "United States").commit()
    val launcher = intent ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return Robolectric.buildActivity(MainActivity::class.java, launcher.setClassName(app, MainActivity::class.java.name)).setup()
}

/** Waits for the activity that [from] starts, and builds it. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    var intent: Intent? = null
    idle(10) { intent = shadowOf(from).nextStartedActivity; intent != null }
    require(intent?.component?.className == type.name) { "started ${intent?.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The shown view under [root] whose text is [text]. */
fun withText(root: View, text: String): View? = when {
    !root.isShown -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { withText(root.getChildAt(it), text) }
    else -> null
}

private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

private fun texts(node: SemanticsNode): List<String> = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

private fun composeNodes(root: View): List<SemanticsNode> =
    views(root).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

/** Clicks the Compose node under [root] whose merged texts include [text], or else the first clickable one after it (a row's switch). */
fun composeClick(root: View, text: String): Boolean {
    val nodes = composeNodes(root)
    val at = nodes.indexOfFirst { text in texts(it) }
    val node = (if (at < 0) null else nodes.drop(at).firstOrNull { SemanticsActions.OnClick in it.config }) ?: return false
    node.config[SemanticsActions.OnClick].action!!.invoke()
    return true
}

/** The texts of the Compose nodes under [root]. */
fun composeTexts(root: View): List<String> = composeNodes(root).flatMap { texts(it) }

/** A GET of the API stand-in, as text. */
fun stub(path: String): String = (URL(TestServer.server.baseUrl() + path).openConnection() as HttpURLConnection).inputStream.reader().readText()

/** Clicks the shown view whose text is [text], or its nearest clickable parent. */
fun clickText(root: View, text: String) {
    var view: View? = withText(root, text)!!
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
}
