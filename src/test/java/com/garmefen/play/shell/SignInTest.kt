/*
 * Drives the chat's EULA gate and the sign-in through ChatBus events. A subscription records every
 * event posted after it, so the test can later check that EulaAgreed and AuthorizationSuccess went
 * out. The sign-in is an AlertDialog inside AuthActivity with two text fields. The credentials
 * typed there make the test server answer with a user, and ProfileManager is expected to store
 * that user.
 */
package com.garmefen.play.shell

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.AuthorizationSuccess
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.EulaAgreed
import com.garmefen.play.data.bus.ShowEulaDialog
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.ui.auth.keycloak.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class SignInTest {

    /**
     * Collects EditTexts depth-first in layout order, so the destructuring below takes the first
     * as user and the second as password.
     */
    private fun editTexts(view: View): List<EditText> =
        if (view is EditText) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { editTexts(g.getChildAt(it)) } }.orEmpty()

    /** The chat's EULA gate stores the agreement; a StartAuth (a 401) opens the sign-in, which stores the user and tells the chat. */
    @Test
    fun eulaGateAndSignInOnStartAuth() {
        val main = launch(returning = true).get()
        assertTrue(idle { main.findViewById<View>(R.id.bottomNavigation).isShown })
        val events = mutableListOf<Any>()
        // Subscribes before anything is posted, because events posted earlier would not be
        // recorded.
        ChatBus.getInstance().observe().subscribe { events.add(it) }

        ChatBus.getInstance().post(ShowEulaDialog())
        idle(1)
        // Found by its tag, and the cast throws if the dialog wasn't added.
        val eula = main.supportFragmentManager.findFragmentByTag("EulaDialog") as DialogFragment
        eula.requireView().findViewById<View>(R.id.accept_button_txt).performClick()
        idle(1)
        // The agreement must be stored, announced on the bus, and the dialog removed, which shows
        // as isAdded false.
        assertTrue(ProfileManager.getInstance().isEulaAgreed() && events.any { it is EulaAgreed } && !eula.isAdded)

        ChatBus.getInstance().post(StartAuth())
        // StartAuth makes main start AuthActivity, and next builds that activity from the intent.
        val auth = next(main, AuthActivity::class.java)
        // The latest dialog is taken to be the sign-in form that AuthActivity shows.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val (user, password) = editTexts(dialog.window!!.decorView)
        user.setText("listener")
        password.setText("listen")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A successful sign-in finishes AuthActivity.
        assertTrue(idle { auth.isFinishing })
        // The user code and name come from the server's answer to the credentials above.
        assertEquals("u-owl" to "Night Owl", ProfileManager.getInstance().authUserCode to ProfileManager.getInstance().authUserName)
        assertTrue(events.any { it is AuthorizationSuccess })
    }
}
