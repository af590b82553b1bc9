package com.garmefen.play.shell

import android.view.View
import com.garmefen.play.AppTestRunner
import com.garmefen.play.R
import com.garmefen.play.ui.countryselector.CountrySelectorActivity
import com.garmefen.play.ui.countryselector.FavoritesSelectorActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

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
