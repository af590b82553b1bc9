package com.garmefen.play.ui.countryselector

import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager

/**
 * Listener for removing station from favorites
 */
internal class StationUpdateRemoveFavorite(
    private val clickedItem: Any
) : (Station) -> Unit {
    override fun invoke(station: Station) {
        StatisticsManager.getInstance().trackStationFavoriteAction(station)
        // clickedItem must be a com.garmefen.play.model.Station, else the cast throws; its id, not
        // station.id, is un-favorited.
        StationsManager.getInstance().setFavoriteStatus((clickedItem as com.garmefen.play.model.Station).id, false)
        StatisticsManager.getInstance().trackOnBoardingAction(Event.NameEnum.ADD_STATION_FAVORITE, station.id)
    }
}
