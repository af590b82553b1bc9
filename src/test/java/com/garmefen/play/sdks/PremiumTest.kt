package com.garmefen.play.sdks

import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.sdks.SdkHelpers.idleUntil
import com.garmefen.play.sdks.SdkHelpers.startApp
import com.garmefen.play.ui.subscribe.SubscribeDialogFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J19: the subscribe dialog's purchase goes to Play Billing, which can't connect here, so the user stays unpaid. */
@RunWith(AppTestRunner::class)
class PremiumTest {

    @Test
    fun subscribeDialogPurchaseEndsUnpaid() {
        val activity = startApp().get()
        UIEventBus.getInstance().post(SubscribeDialogEvent()) // what the player's remove-ads button posts
        var dialog: SubscribeDialogFragment? = null
        assertTrue(idleUntil(3) {
            dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as? SubscribeDialogFragment
            dialog?.view != null
        })
        dialog!!.requireView().findViewById<View>(R.id.subscribe_card).performClick()
        idleUntil(3) { false }
        assertNull(shadowOf(activity).nextStartedActivity) // no purchase screen
        assertFalse(ProfileManager.getInstance().isSubscribed())
        assertTrue(dialog!!.isAdded)
    }
}
