/*
 * Adds an item to a shared selection set if it is absent, or removes it if it is present.
 */
package com.garmefen.play.ui.countryselector

import androidx.compose.runtime.MutableState

/**
 * Handler for station selection toggle
 */
internal class StationSelectionToggle(
    private val selectedStations: MutableState<Set<Any>>
) : (Any) -> Unit {
    override fun invoke(station: Any) {
        // Membership follows the items' equals, and a new set is assigned instead of the old one
        // being changed.
        selectedStations.value = if (selectedStations.value.contains(station)) {
            selectedStations.value - station
        } else {
            selectedStations.value + station
        }
    }
}
