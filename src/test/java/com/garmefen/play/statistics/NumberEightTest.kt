package com.garmefen.play.statistics

import ai.numbereight.insights.Insights
import ai.numbereight.sdk.NumberEight
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.MediaPlayerService
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.ui.MainActivity
import org.junit.Assert.assertEquals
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

    private fun markers(): List<String> {
        val db = RuntimeEnvironment.getApplication().getDatabasePath("ai.numbereight.insights.db")
        if (!db.exists()) return emptyList()
        return SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { d ->
            d.rawQuery("SELECT data FROM sessiondata", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.filter { "\"marker\"" in it }.toList()
            }
        }
    }

    @Test
    fun startsWithConsentMarksPlayAndPauseAndSendsAudienceIdsWithTheStream() {
        val server = TestServer.start()
        org.robolectric.shadows.ShadowLog.stream = System.out // DEBUG
        server.setApplicationValue("numberEightEnabled", true)
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        waitFor("the SDK running") { NumberEight.isRunning && Insights.isRecording }
        fun received(what: String) = JSONObject(URL(server.baseUrl() + "_stub/state").readText()).getJSONArray(what)
        waitFor("the insights server checked") { received("insights").length() > 0 }

        UIEventBus.getInstance().post(PlayStreamEvent("jazz-fm-live"))
        // Robolectric runs no service on startService: the player service that the app started is built with its intent.
        waitFor("the player service started") { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(MediaPlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor("playing") { PlayerManager.getInstance().isPlaying }
        waitFor("the audience ids header") { received("streamAudienceIds").length() > 0 }
        assertEquals("jazz-fm-live", received("streamAudienceIds").getJSONObject(0).getString("stream"))
        PlayerManager.getInstance().pause()
        waitFor("play and pause markers") { markers().let { m -> m.any { "\"play\"" in it } && m.any { "\"pause\"" in it } } }
    }
}
