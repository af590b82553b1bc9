/*
 * Shows a row of favorite stations built on NewStationsListView. initialize asks StationsManager
 * to refresh favorites, sets a header whose tap posts OpenFavoriteStationsEvent, and then calls
 * the inherited init. setStations hides the row when given an empty list and shows it otherwise.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenFavoriteStationsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2SectionName
import com.garmefen.play.ui.main.stations.NewStationsListView
import com.garmefen.play.ui.views.Themable

class FavoriteStationsView : NewStationsListView, Themable {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    fun initialize() {
        Profiler.instance.start("$TAG:initialize")

        // Kick off the refresh of favorite stations
        StationsManager.instance.refreshFavorites()

        setHeader(StringsManager.instance.getString(R.string.an_favorite_stations), true, V2SectionName.FAVORITES_STATIONS.value) {
            UIEventBus.instance.post(OpenFavoriteStationsEvent())
        }
        // init is called after setHeader, with 1, the FAVORITE screen and two false flags.
        init(1, Event.ScreenEnum.FAVORITE, false, false)

        Profiler.instance.end("$TAG:initialize")
    }

    /**
     * The parent receives the list first, even when the row is about to be hidden.
     */
    override fun setStations(stations: List<Station>) {
        super.setStations(stations)

        visibility = if (stations.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
