/*
 * Opens the Compose settings screen through a UIEventBus event and works through it in order:
 * version, theme, notifications, the privacy link, country and language. Each result is checked in
 * app state, in the started intents or in the server's state. The language step comes last because
 * it finishes this MainActivity and starts a new one.
 */
package com.garmefen.play.shell

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenProfileFragment
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.main.profile.LanguageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SettingsTest {

    /** Settings shows the version, switches theme and notifications, opens a link, changes country and language. */
    @Test
    fun settingsChangeCountryLanguageThemeNotificationsAndOpenLinks() {
        val main = launch(returning = true).get()
        assertTrue(idle { main.findViewById<View>(R.id.bottomNavigation).isShown })
        // Opens the profile screen by posting the bus event rather than tapping a tab.
        UIEventBus.getInstance().post(OpenProfileFragment())
        val root = main.window.decorView
        assertTrue(idle { "1.0" in composeTexts(root) && "Version" in composeTexts(root) })

        // The current theme is read first, so the toggle check holds whichever theme the test
        // starts in.
        val dark = UIResources.getInstance().isThemeDark()
        assertTrue(composeClick(root, "Dark mode"))
        assertEquals(!dark, UIResources.getInstance().isThemeDark())
        assertTrue(composeClick(root, "Notifications"))
        // Matches a notificationStatus object in the server state that holds false before its
        // closing brace.
        assertTrue(idle { Regex("\"notificationStatus\"\\s*:\\s*\\{[^}]*false").containsMatchIn(stub("_stub/state")) })

        assertTrue(composeClick(root, "Privacy policy"))
        // nextStartedActivity takes the intent off the queue, so the second tap below starts from
        // an empty queue.
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://localhost/privacy", link.action to link.dataString)
        // on a device with no app for the link, the tap leaves Settings open
        shadowOf(main.application).checkActivities(true)
        assertTrue(composeClick(root, "Privacy policy"))
        // Switched off again so the later activity starts aren't checked.
        shadowOf(main.application).checkActivities(false)

        assertTrue(composeClick(root, "Country"))
        val countries = next(main, CountrySelectorActivity::class.java)
        assertTrue(idle { withText(countries.window.decorView, "France") != null })
        clickText(countries.window.decorView, "France")
        countries.findViewById<View>(R.id.continue_card).performClick()
        // Robolectric doesn't carry activity results across, so the selector's result is handed to
        // main by hand.
        shadowOf(main).receiveResult(countries.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        assertEquals("FR", ProfileManager.getInstance().countryIso)
        assertTrue(idle { "France" in composeTexts(root) })

        assertTrue(composeClick(root, "Language"))
        fun languageDialog() = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<LanguageDialog>().singleOrNull()
        assertTrue(idle { languageDialog() != null })
        val list = (languageDialog()!!.dialog as AlertDialog).listView
        // Clicks the list row whose item is "Français", with an item id of 0.
        list.performItemClick(list, (0 until list.count).first { list.getItemAtPosition(it) == "Français" }, 0)
        // Picking a language finishes main and starts a new MainActivity. The strings then come
        // from the French set, so the home label is "Accueil".
        assertTrue(idle(10) { main.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("Accueil", StringsManager.getInstance().getString(R.string.an_home))
    }
}
