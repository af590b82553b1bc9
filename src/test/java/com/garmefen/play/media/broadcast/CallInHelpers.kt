package com.garmefen.play.media.broadcast

import android.preference.PreferenceManager
import com.garmefen.play.media.startApp
import com.garmefen.play.ui.MainActivity
import org.robolectric.RuntimeEnvironment

/**
 * The app started from its launcher intent as a returning user: the flags and the country that onboarding stores at
 * its end are set first, so MainActivity adds its tabs and the player at once.
 */
fun startAsReturningUser(): MainActivity {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("KEY_FAVORITES_SELECTOR_SHOWN", true).putBoolean("onBoardingShown", true)
        .putString("selectedCountryIso", "US").putString("selectedCountryName", "United States").commit()
    return startApp().get()
}
