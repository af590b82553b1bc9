/*
 * Seeds the RateThisApp preferences with an install date four days back and four launches, then
 * launches a returning user and waits for the rate dialog. It answers "later", changes tab and
 * expects no rate dialog.
 */
package com.garmefen.play.shell

import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class RateTest {

    /**
     * Filters out closed dialogs and any dialog whose view lacks the rate title, so other dialogs
     * don't count.
     */
    private fun rateDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { d -> d.isShowing && d.window?.decorView?.let { withText(it, "Rate the app") } != null }

    /** The rate dialog shows on a tab change once launches and install days reach their counts; "later" resets them. */
    @Test
    fun rateDialogShowsWhenItsCountersSaySo() {
        // commit writes at once, so the values are in place before the launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
            .putLong("apprater_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).putInt("apprater_launch_times", 4).commit()
        val main = launch(returning = true).get()
        assertTrue(idle { rateDialogs().size == 1 })
        (rateDialogs().single() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // A tab change is the point where the dialog is offered again. After "later" the counters
        // are reset and nothing shows.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menu_library
        idle(2)
        assertEquals(0, rateDialogs().size)
    }
}
