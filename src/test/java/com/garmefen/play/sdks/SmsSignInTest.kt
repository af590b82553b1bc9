package com.garmefen.play.sdks

import android.preference.PreferenceManager
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.ui.auth.FirebaseAuthSmsStartDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J18: the app config's smsAuth (displayAfter 5) shows the SMS sign-in dialog; the sign-in stand-in never signs in. */
@RunWith(AppTestRunner::class)
class SmsSignInTest {

    @Test
    fun fifthStartShowsSmsDialogAndSignInEndsUnsigned() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true).putBoolean("onBoardingShown", true)
            .putInt("start_App_counter", 5).commit()
        val activity = startApp().get()
        var dialog: FirebaseAuthSmsStartDialog? = null
        assertTrue(idleUntil(5) {
            dialog = activity.fragmentManager.findFragmentByTag("dialog") as? FirebaseAuthSmsStartDialog
            dialog?.isAdded == true
        })

        dialog!!.view!!.findViewById<android.view.View>(R.id.continue_card).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val standIn = Robolectric.buildActivity(
            Class.forName(signIn.intent.resolveActivity(activity.packageManager).className).asSubclass(android.app.Activity::class.java),
            signIn.intent).setup().get()
        assertTrue(standIn.isFinishing)
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
        idleUntil(1) { false }
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(standIn).resultCode)
        assertTrue(dialog!!.isAdded)
    }
}
