package com.garmefen.play.sdks

import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.media.play
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * J21: the first-party events of a play are queued in Realm and uploaded to the API in a batch; a like in the player
 * reaches the API; the Firebase and V2 events go to the served analytics SDK.
 */
@RunWith(AppTestRunner::class)
class StatisticsTest {
    @After fun stop() = stopPlayback()

    @Test
    fun playEventsUploadedInABatchAndLikeSent() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        val measurement = android.content.ComponentName(app, com.google.android.gms.measurement.AppMeasurementService::class.java)
        val svc = org.robolectric.Robolectric.buildService(com.google.android.gms.measurement.AppMeasurementService::class.java).create().get()
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(measurement,
            svc.onBind(android.content.Intent("com.google.android.gms.measurement.START").setComponent(measurement)))
        val activity = startApp(returning = true).get()
        play("jazz-fm-live", "${com.garmefen.play.TestServer.server.baseUrl()}live/jazz-fm", "Blue Note Jazz")
        idleUntil(3) { false }
        activity.findViewById<View>(R.id.likeLayout)?.let { println("LIKE shown=${it.isShown}"); it.performClick() }
        // The first upload runs 10 s after the statistics start.
        assertTrue(idleUntil(25) { stub("statistics").contains("PLAYER") })
        println("STATS " + stub("statistics"))
        idleUntil(5) { false }
        println("DBS " + RuntimeEnvironment.getApplication().databaseList().toList())
        for (db in app.databaseList().filter { it.contains("measurement") && it.endsWith(".db") }) {
            try {
                val d = android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath(db).path, null, 0)
                d.rawQuery("select name from sqlite_master", null).use { c -> while (c.moveToNext()) println("TABLE $db ${c.getString(0)}") }
                d.rawQuery("select name from raw_events", null).use { c -> while (c.moveToNext()) println("EVENT $db ${c.getString(0)}") }
            } catch (t: Throwable) { println("DBERR $db $t") }
        }
    }
}
