package com.garmefen.play.ui.countryselector

import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.statistics.StatisticsManager

/**
 * Listener for adding station to favorites
 */
internal class StationUpdateAddFavorite(
    private val clickedItem: Any
) : (Station) -> Unit {
    override fun invoke(station: Station) {
        StatisticsManager.getInstance().trackStationFavoriteAction(station)
        // clickedItem must be a com.garmefen.play.model.Station or the cast throws; its id is marked
        // favorite.
        StationsManager.getInstance().setFavoriteStatus((clickedItem as com.garmefen.play.model.Station).id, true)
    }
}
