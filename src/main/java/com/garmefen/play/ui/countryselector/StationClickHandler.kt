/*
 * Handles a tap on a station or podcast channel in the onboarding list. While a debounced search
 * query is active, it first logs the tap as a search-result click and sets the activity's
 * hasSelectedSearchResult flag, which SearchQueryChangeHandler reads to decide whether clearing
 * the query counts as abandoned. It then toggles the item as a favorite. Whether the item was in
 * selectedStations before the tap decides between adding and removing, which covers the image
 * list, the selected set and the listener handed to the station or channel manager.
 */
package com.garmefen.play.ui.countryselector

import androidx.compose.runtime.MutableState
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2ResultType
import com.garmefen.play.statistics.v2.V2ScreenName

/**
 * Handler for station/channel click events
 */
internal class StationClickHandler(
    private val activity: FavoritesSelectorActivity,
    private val debouncedSearchQuery: MutableState<String>,
    private val stations: MutableState<List<Any>>,
    private val selectedStations: MutableState<Set<Any>>,
    private val images: MutableState<List<String>>
) : (Any) -> Unit {
    override fun invoke(clickedItem: Any) {
        // Track search result clicked
        if (debouncedSearchQuery.value.isNotEmpty() && debouncedSearchQuery.value.length >= 1) {
            // Zero-based index in the shown list, or -1 if the item is not in it; for example, the
            // third row gives 2.
            val position = stations.value.indexOf(clickedItem)
            if (clickedItem is Station) {
                V2Analytics.logSearchResultClicked(
                    debouncedSearchQuery.value,
                    V2ResultType.STATION,
                    clickedItem.id ?: "",
                    clickedItem.name ?: "",
                    position,
                    activity.lastSearchResultsCount,
                    V2ScreenName.ONBOARDING.value
                )
            } else if (clickedItem is Channel) {
                V2Analytics.logSearchResultClicked(
                    debouncedSearchQuery.value,
                    V2ResultType.PODCAST,
                    clickedItem.id ?: "",
                    clickedItem.name ?: "",
                    position,
                    activity.lastSearchResultsCount,
                    V2ScreenName.ONBOARDING.value
                )
            }
            // This is set for any item clicked while a query is active, even one that is neither a
            // Station nor a Channel.
            activity.hasSelectedSearchResult = true
        }

        when (clickedItem) {
            is Station -> {
                // The listener is chosen from the selection before the click, so an unselected
                // station gets the add listener and a selected one the remove listener.
                val updateListener: (com.garmefen.play.data.realm.model.Station) -> Unit
                if (!selectedStations.value.contains(clickedItem)) {
                    if (clickedItem.images.logo != null) {
                        images.value = images.value + clickedItem.images.logo
                    }
                    updateListener = StationUpdateAddFavorite(clickedItem)
                } else {
                    if (clickedItem.images.logo != null) {
                        images.value = images.value - clickedItem.images.logo
                    }
                    updateListener = StationUpdateRemoveFavorite(clickedItem)
                }

                // The callback receives a possibly null stored station, and the favorite listener
                // runs only when it is non-null.
                StationsManager.getInstance().updateStation(clickedItem) { it?.let(updateListener) }
                // The set is toggled after the update request, so contains here still reflects the
                // state before the click.
                selectedStations.value = if (selectedStations.value.contains(clickedItem)) {
                    selectedStations.value - clickedItem
                } else {
                    selectedStations.value + clickedItem
                }
            }
            is Channel -> {
                if (clickedItem.image != null) {
                    images.value = images.value - clickedItem.image
                }

                // For a channel, the image is removed first and appended again only on the add
                // path, so deselecting leaves it out of images.
                if (selectedStations.value.contains(clickedItem)) {
                    ChannelsManager.getInstance().updateChannel(clickedItem, ChannelUpdateRemoveFavorite(clickedItem))
                    selectedStations.value = selectedStations.value - clickedItem
                } else {
                    if (clickedItem.image != null) {
                        images.value = images.value + clickedItem.image
                    }
                    ChannelsManager.getInstance().updateChannel(clickedItem, ChannelUpdateAddFavorite(clickedItem))
                    selectedStations.value = selectedStations.value + clickedItem
                }
            }
        }
    }
}
