package com.garmefen.play.statistics

import ai.numbereight.insights.Insights
import ai.numbereight.sdk.NumberEight
import android.content.Intent
import android.os.Looper
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** J22: the context SDK, started from the app's start when the stand-in's app config enables it. */
@RunWith(AppTestRunner::class)
class NumberEightTest {
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(200) { if (cond()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        fail("timed out waiting for $what")
    }

    @Test
    fun startsWithConsentWhenTheAppConfigEnablesIt() {
        val server = TestServer.start()
        server.setApplicationValue("numberEightEnabled", true)
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        waitFor("the SDK running") { NumberEight.isRunning && Insights.isRecording }
        fun received(what: String) = JSONObject(URL(server.baseUrl() + "_stub/state").readText()).getJSONArray(what)
        waitFor("the insights server checked") { received("insights").length() > 0 }
    }
}
