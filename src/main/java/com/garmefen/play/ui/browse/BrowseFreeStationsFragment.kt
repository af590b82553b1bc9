/*
 * Shows the free stations: loadData subscribes to the free resources stream from
 * ApplicationsManager and turns each emitted set of stations into StationElement rows.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.PlayerResources

class BrowseFreeStationsFragment : BrowseFragment() {
    override fun loadData() {
        Profiler.getInstance().start("${TAG}:loadFreeeStations")
        // If the observable is null, nothing is subscribed and the progress section stays visible;
        // otherwise the subscription joins subscriptions, so it is disposed with the view.
        ApplicationsManager.INSTANCE
            .freeResourcesObservable
            ?.subscribe({ resources: PlayerResources ->
                val list: MutableList<BrowseElement> = mutableListOf()

                // updateList appends at elements.size, so clearing first makes each emission
                // replace the list rather than add to it.
                elements.clear()

                for (station in resources.stations) {
                    list.add(StationElement(station))
                }
                updateList(list)
            }, { throwable ->
                onDataNotLoaded("Failed to retrieve freee stations", throwable)
            })?.let { subscriptions?.add(it) }
        Profiler.getInstance().end("${TAG}:loadFreeeStations")
    }

    override val screenTitle: String
        get() = StringsManager.getInstance().getString(R.string.an_stations_freestream_title)

    companion object {
        fun newInstance(): BrowseFreeStationsFragment {
            return BrowseFreeStationsFragment()
        }
    }
}
