package com.garmefen.play.sdks

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import com.garmefen.play.TestServer
import com.garmefen.play.data.Initializer
import com.garmefen.play.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.time.Duration

/** Starting the app as a user does and reading what the API stand-in received, for the outside-SDK jobs. */
object SdkHelpers {
    /** Idles the main looper in 100 ms steps until [done] or [seconds] pass; says whether [done] came true. */
    fun idleUntil(seconds: Int, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return done()
    }

    /**
     * The launcher activity, started against the API stand-in and left until the app's start-up is done. A [returning]
     * user has the country and the flags that onboarding stores at its end, so the tabs and the player are shown.
     */
    fun startApp(returning: Boolean = false): ActivityController<MainActivity> {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)") // Android sets it; the JVM doesn't
        TestServer.start()
        val app = RuntimeEnvironment.getApplication()
        if (returning) PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true).putBoolean("onBoardingShown", true)
            .putString("selectedCountryIso", "US").putString("selectedCountryName", "United States").commit()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity::class.java.name)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        check(idleUntil(30) { Initializer.instance(app).initialized }) { "start-up did not finish" }
        idleUntil(2) { false }
        while (shadowOf(controller.get()).nextStartedActivity != null) Unit // onboarding's screens, not looked at here
        return controller
    }

    /** GET of one of the stand-in's own pages, /_stub/state or /_stub/statistics. */
    fun stub(page: String): String = URL(TestServer.server.baseUrl() + "_stub/" + page).readText()
}
