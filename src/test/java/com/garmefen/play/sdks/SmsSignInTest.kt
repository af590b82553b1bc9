package com.garmefen.play.sdks

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.firebase.ui.auth.IdpResponse
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.sdks.SdkHelpers.stub
import com.garmefen.play.ui.auth.FirebaseAuthSmsStartDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app config's smsAuth (displayAfter 5) shows the SMS sign-in dialog at the fifth start; the sign-in
 * stand-in answers "cancelled" and the dialog stays; a sign-in that gives a phone number stores it in the profile, and
 * no skip is counted.
 */
@RunWith(AppTestRunner::class)
class SmsSignInTest {

    @Test
    fun fifthStartShowsSmsDialogAndStoresThePhoneNumber() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("start_App_counter", 5).commit()
        val activity = startApp(returning = true).get()
        var dialog: FirebaseAuthSmsStartDialog? = null
        assertTrue(idleUntil(5) {
            dialog = activity.fragmentManager.findFragmentByTag("dialog") as? FirebaseAuthSmsStartDialog
            dialog?.view != null
        })

        dialog!!.view!!.findViewById<View>(R.id.continue_card).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val standIn = Robolectric.buildActivity(Class.forName(signIn.intent.resolveActivity(activity.packageManager)
            .className).asSubclass(Activity::class.java), Intent(signIn.intent)).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(standIn).resultCode)
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
        idleUntil(1) { false }
        assertTrue(dialog!!.isAdded)

        // What the sign-in screens answer once the user has verified a number (no such service here).
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra(IdpResponse.EXTRA_PHONE_NUMBER, "+15550100"))
        assertTrue(idleUntil(5) { stub("state").contains("\"phoneNumber\":\"+15550100\"") })
        assertTrue(idleUntil(2) { !dialog!!.isAdded })
        // Skip was never tapped: the uploaded statistics hold the dialog's view and no cancel
        assertTrue(idleUntil(25) { "\"name\":\"SMS_AUTH\"" in stub("statistics") })
        assertFalse("SMS_AUTH_CANCEL" in stub("statistics"))
    }
}
