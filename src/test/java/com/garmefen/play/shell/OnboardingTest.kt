package com.garmefen.play.shell

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.TestServer
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.countryselector.FavoritesSelectorActivity
import com.garmefen.play.ui.countryselector.LanguageSelectorActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class OnboardingTest {

    /** A new user picks a country and favourites and reaches the tabs; a second start goes straight there. */
    @Test
    fun newUserOnboardsToTheTabsAndASecondStartSkipsOnboarding() {
        val main = launch(returning = false).get()
        val countries = next(main, CountrySelectorActivity::class.java)
        // The country the stand-in's registration gave (preferred_country) comes preselected
        assertTrue(idle { withText(countries.findViewById(R.id.selectedCountryItem), "United States") != null })
        countries.findViewById<View>(R.id.continue_card).performClick()
        assertTrue(countries.isFinishing)
        shadowOf(main).receiveResult(countries.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)

        val picker = next(main, FavoritesSelectorActivity::class.java)
        val root = picker.window.decorView
        // Each step opens on its first tag (stations: Jazz; podcasts: Arts, which holds none); tags switch the grid
        for (name in listOf("Blue Note Jazz", "Jazz TV", "News", "City News 24", "Next",
                "Music", "Jazz Stories", "Politics", "The Morning Briefing", "Science", "Science Hour", "Next")) {
            assertTrue(name, idle { composeClick(root, name) })
            idle(1)
        }
        assertTrue(idle(10) { main.findViewById<BottomNavigationView>(R.id.bottomNavigation).isShown })
        assertTrue(picker.isFinishing)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation).menu
        assertEquals(listOf("Home", "Discover", "Library"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        val state = stub("_stub/state")
        for (id in listOf("jazz-fm", "city-news", "jazz-tv", "jazz-stories", "morning-briefing", "science-hour")) assertTrue(id, "\"$id\"" in state)

        val again = launch(returning = false).get()
        assertTrue(idle { again.findViewById<BottomNavigationView>(R.id.bottomNavigation).isShown })
        assertNull(shadowOf(again).nextStartedActivity?.component) // none, or the notification permission request
    }
}

/**
 * The API goes down once the app has started: the language screen lists the languages the app stored, and Continue
 * comes back for a language picked after the checked one was cleared; the country screen says so and closes.
 */
@RunWith(AppTestRunner::class)
class OnboardingWithoutTheApiTest {

    @Test
    fun languageScreenListsStoredLanguagesAndCountryScreenClosesWithAnError() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("languageDialogShown", false).commit()
        val main = launch(returning = true).get()
        var intent: Intent? = null
        assertTrue(idle(10) {
            intent = intent ?: shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == LanguageSelectorActivity::class.java.name }
            intent != null
        })
        TestServer.server.stop()
        val languages = Robolectric.buildActivity(LanguageSelectorActivity::class.java, intent).setup().get()
        val card = languages.findViewById<View>(R.id.continue_card)
        val list = languages.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idle { card.isShown && withText(list, "English") != null && withText(list, "Français") != null })
        list.findContainingItemView(withText(list, "English")!!)!!.performClick() // the checked one: cleared
        assertTrue(idle(3) { !card.isShown })
        list.findContainingItemView(withText(list, "Français")!!)!!.performClick()
        assertTrue(idle(3) { card.isShown && card.alpha == 1f })

        val countries = Robolectric.buildActivity(CountrySelectorActivity::class.java,
            Intent(main, CountrySelectorActivity::class.java)).setup().get()
        assertTrue(idle { countries.isFinishing })
        assertEquals(StringsManager.instance.getString(R.string.an_error), ShadowToast.getTextOfLatestToast())
    }
}
