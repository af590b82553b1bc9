/*
 * Handles the theme switch: it flips the app theme relative to the current theme, records the
 * change in statistics, and then updates the Compose states.
 */
package com.garmefen.play.ui.main.profile

import android.os.Handler
import androidx.compose.runtime.MutableState
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources

class ThemeSwitchAction(
    private val isDarkTheme: MutableState<Boolean>,
    private val isNotificationChecked: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        // The target theme comes from the current theme, not from isChecked, so a dark app always
        // turns light whatever value arrives.
        if (UIResources.getInstance().isThemeDark()) {
            StatisticsManager.getInstance().trackChangeTheme(UIResources.Theme.LIGHT)
            UIResources.getInstance().changeTheme(UIResources.Theme.LIGHT, true)
        } else {
            StatisticsManager.getInstance().trackChangeTheme(UIResources.Theme.DARK)
            UIResources.getInstance().changeTheme(UIResources.Theme.DARK, true)
        }
        isDarkTheme.value = isChecked
        // Flips the notification state twice, so it ends up unchanged
        Handler().postDelayed({
            isNotificationChecked.value = !isNotificationChecked.value
            isNotificationChecked.value = !isNotificationChecked.value
        }, 300)
    }
}
