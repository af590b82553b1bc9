package com.garmefen.play.statistics

import ai.numbereight.audiences.Audiences
import ai.numbereight.insights.Insights
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.NamedLooper
import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.garmefen.play.AppTestRunner
import com.garmefen.play.TestServer
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.idleUntil
import com.garmefen.play.media.play
import com.garmefen.play.media.startApp
import com.garmefen.play.media.stopPlayback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import java.net.URL

private val server get() = TestServer.start()

private fun received(what: String) = JSONObject(URL(server.baseUrl() + "_stub/state").readText()).getJSONArray(what)

/** The ids of the markers the running Insights session has stored. */
private fun markers(): List<String> {
    val file = RuntimeEnvironment.getApplication().getDatabasePath("ai.numbereight.insights.db")
    if (!file.exists()) return emptyList()
    return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("SELECT data FROM sessiondata", null).use { c ->
            generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }
                .filter { it.optString("type") == "marker" }.map { it.getJSONObject("payload").getString("id") }.toList()
        }
    }
}

/** The marker ids of the stand-in's received insights uploads (not the Check-Only ones). */
private fun uploadedMarkers() = received("insights").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
    .filter { !it.getBoolean("checkOnly") }.map { it.getJSONObject("body").getJSONArray("data") }
    .flatMap { data -> (0 until data.length()).map { data.getJSONObject(it) } }
    .filter { it.optString("type") == "marker" }.map { it.getJSONObject("payload").getString("id") }

/**
 * What a device has and Robolectric doesn't give: ACCESS_NETWORK_STATE is granted at install (Robolectric grants
 * nothing), so the SDK's reachability sensor starts.
 */
private fun grantNetworkState() =
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)

/** A Wi-Fi network comes up (Robolectric's ConnectivityManager announces none to the callbacks by itself). */
private fun wifiComesUp() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, NetworkCapabilities.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED).build())
}

/** The context SDK, started from the app's start when the stand-in's app config enables it. */
@RunWith(AppTestRunner::class)
class NumberEightTest {
    @After
    fun tearDown() = stopPlayback()

    @Test
    fun playAndPauseAddMarkersTheUploadSendsThemAndTheStreamRequestCarriesAudienceIds() {
        server.setApplicationValue("numberEightEnabled", true)
        grantNetworkState()
        // A device with a step detector, where the user allowed activity recognition
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        startApp()
        assertTrue(idleUntil(15000) { NumberEight.isRunning && Insights.isRecording })
        assertTrue(idleUntil(5000) { shadowOf(sensors).listeners.isNotEmpty() }) // the step sensor listens
        play("jazz-fm-live")
        PlayerManager.instance.pause()
        assertTrue(idleUntil(15000) { markers().containsAll(listOf("play", "pause")) })
        val sent = received("streamAudienceIds").let { it.getJSONObject(it.length() - 1) }
        assertEquals("jazz-fm-live", sent.getString("stream"))
        assertEquals(JSONArray(Audiences.currentExtendedIds.map { it.replace("|", "_") }).toString(), sent.getString("ids"))
        // The reachability sensor publishes once Wi-Fi is up (a state change after the markers, so the running
        // session's markers are due), and the upload the SDK's timer runs sends them.
        wifiComesUp()
        shadowOf(NamedLooper.daemon.looper).idle() // the network callbacks run on the SDK's daemon looper
        Insights.performUpload(Insights.config!!.uploadWithWifiOnly)
        assertTrue(idleUntil(15000) { uploadedMarkers().containsAll(listOf("play", "pause")) })
    }

    @Test
    fun startsWithConsentWhenTheAppConfigEnablesIt() {
        server.setApplicationValue("numberEightEnabled", true)
        startApp()
        assertTrue(idleUntil(15000) { NumberEight.isRunning && Insights.isRecording })
        assertTrue(idleUntil(15000) { received("insights").length() > 0 })
    }
}

/** The context SDK with the app config's flag off: the app starts only once in a test JVM, so this case has its own class. */
@RunWith(AppTestRunner::class)
class NumberEightDisabledTest {
    @After
    fun tearDown() = stopPlayback()

    @Test
    fun flagOffStartsNothing() {
        server.setApplicationValue("numberEightEnabled", false)
        grantNetworkState()
        startApp()
        play("jazz-fm-live")
        PlayerManager.instance.pause()
        wifiComesUp()
        idleUntil(4000) { false } // longer than the insights upload delay
        assertFalse(NumberEight.isRunning || Insights.isRecording)
        assertEquals(0, received("insights").length())
        assertEquals(emptyList<String>(), markers())
    }
}
