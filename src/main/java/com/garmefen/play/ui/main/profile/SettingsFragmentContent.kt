/*
 * A composable that renders the given fragment's SettingsScreen inside the current composition.
 */
package com.garmefen.play.ui.main.profile

import androidx.compose.runtime.Composable

@Composable
fun SettingsFragmentContent(fragment: SettingsFragment) {
    fragment.SettingsScreen()
}
