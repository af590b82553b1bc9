/*
 * Drives a live station's call-in end to end through the UI and checks the log of a local
 * CallInServer on port 18090. The test opens the station by a bus event, taps its shown live-play
 * button and starts the player service. It then waits until the broadcast button is usable and the
 * server has seen the stream connect, and closes the tutorial dialog. Next it opens the call-in
 * dialog, grants the microphone, checks that a missing name is refused, connects and hangs up.
 * After each step it checks the server's events, matching them by prefix.
 */
package com.garmefen.play.media.broadcast

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.idleUntil
import com.garmefen.play.media.startAsReturningUser
import com.garmefen.play.media.startRequestedPlayerService
import com.garmefen.play.media.stopPlayback
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.callin.CallInServer

/** The call-in of a live station whose data names the call-in server, from the station page's play. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CallInTest {
    /**
     * A new server starts with each test instance, and tearDown stops it along with playback, so
     * no events carry over between tests.
     */
    private val server = CallInServer.start(18090)

    @After
    fun tearDown() { stopPlayback(); server.stop() }

    /**
     * Matching by prefix lets a check ignore trailing fields it can't know ahead of time, such as
     * the user id the server assigns.
     */
    private fun has(prefix: String) = server.events().any { it.startsWith(prefix) }

    @Test
    fun liveStationCallInJoinsTheConferenceAndHangsUp() {
        val a = startAsReturningUser()
        UIEventBus.getInstance().post(OpenStationEvent("city-news"))
        assertTrue(idleUntil(8000) { shown(a.window.decorView, R.id.playLive) != null })
        shown(a.window.decorView, R.id.playLive)!!.performClick()
        startRequestedPlayerService()
        val button = a.findViewById<View>(R.id.zenoBroadcast)
        // Being enabled isn't enough: the server's connect event shows the app reached the call-in
        // stream before the button is tapped.
        assertTrue(idleUntil(8000) { button.isShown && button.isEnabled && has("users connected stream=city-news-callin") })
        fun tutorial() = a.supportFragmentManager.fragments.filterIsInstance<ZenoBroadcastTutorialDialog>().firstOrNull()
        // The tutorial opens on its own once the button is usable, and its OK card has to be
        // tapped to close it before the button is used.
        assertTrue(idleUntil(6000) { tutorial()?.dialog?.isShowing == true })
        tutorial()!!.requireView().findViewById<View>(R.id.ok_cardView).performClick()

        button.performClick()
        idleUntil(1000) { false }
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<ZenoBroadcastDialogFragment>().single().requireView()
        // the microphone is asked for, and the system's grant comes back to the activity
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions.single())
        // The shadow application is granted the permission first, so later permission checks agree
        // with the result handed to the activity on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil(300) { false }
        assertTrue(dialog.isShown)

        val connect = dialog.findViewById<View>(R.id.button)
        dialog.findViewById<EditText>(R.id.subject).setText("Traffic on 5th Avenue")
        connect.performClick() // no name: refused
        idleUntil(1000) { false }
        // Both checks are needed: the empty name shows an error on its input layout, and nothing
        // reaches the server.
        assertNotNull(dialog.findViewById<TextInputLayout>(R.id.name_input_layout).error)
        assertFalse(has("access requested"))

        dialog.findViewById<EditText>(R.id.name).setText("Ana")
        connect.performClick()
        assertTrue(idleUntil(8000) { has("answer") && dialog.findViewById<View>(R.id.connected_layout).isShown })
        // This takes the text after "user=" up to the next space, so "access requested user=7
        // name=..." gives "7".
        val user = server.events().first { it.startsWith("access requested") }.substringAfter("user=").substringBefore(" ")
        assertTrue(has("access requested user=$user name=Ana subject=Traffic on 5th Avenue"))
        assertTrue(has("conference joined room=city-news-callin user=$user"))
        // In SDP, "b=AS:128" caps the offer's bandwidth at 128 kbit/s.
        assertTrue(server.events().first { it.startsWith("offer user=$user") }.contains("b=AS:128"))

        connect.performClick() // now it ends the call
        // Hanging up has to close both the conference room and the user's connection on the
        // server.
        assertTrue(idleUntil(5000) { has("conference closed room=city-news-callin user=$user") && has("users closed user=$user") })
        assertFalse(dialog.isShown)
    }
}
