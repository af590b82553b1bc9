/*
 * Toggles a single tag: choosing the current tag clears it to null, any other tag replaces it.
 */
package com.garmefen.play.ui.countryselector

import androidx.compose.runtime.MutableState

/**
 * Handler for tag selection
 */
internal class SelectedTagToggle(
    private val selectedTag: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(tag: String) {
        selectedTag.value = if (tag == selectedTag.value) null else tag
    }
}
