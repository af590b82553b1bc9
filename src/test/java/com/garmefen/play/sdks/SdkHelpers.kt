package com.garmefen.play.sdks

import android.os.Looper
import com.garmefen.play.TestServer
import com.garmefen.play.ui.MainActivity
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
    fun startApp(returning: Boolean = false): ActivityController<MainActivity> =
        com.garmefen.play.media.startApp(returning).also { controller ->
            while (shadowOf(controller.get()).nextStartedActivity != null) Unit // onboarding's screens, not looked at here
        }

    /** GET of one of the stand-in's own pages, /_stub/state or /_stub/statistics. */
    fun stub(page: String): String = URL(TestServer.server.baseUrl() + "_stub/" + page).readText()
}
