/*
 * Home-screen section listing the top stations worldwide. initialize asks the stations manager to
 * refresh, sets a header whose action posts OpenTopStationsEvent, and then fills the list from the
 * fragment's top-stations observable on the main thread. clean disposes that subscription. The
 * whole view is hidden while its list is empty.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenTopStationsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2SectionName
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.stations.NewStationsListView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TopStationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : NewStationsListView(context, attrs, defStyleAttr), Themable {

    private var subscription: Disposable? = null

    fun initialize(fragment: ContentFragment) {
        // The start and end calls bracket initialize, so the profiler times it under one key.
        Profiler.getInstance().start("$TAG:initialize")
        StationsManager.getInstance().refreshTopStations()

        setHeader(StringsManager.getInstance().getString(R.string.an_top_stations_worldwide), true, V2SectionName.TOP_STATIONS.value) {
            UIEventBus.instance.post(OpenTopStationsEvent())
        }

        init(1, Event.ScreenEnum.RECOMMENDED, false, false)
        // If the fragment has no observable, subscription stays null and nothing fills the list
        // here.
        subscription = fragment.topStationsObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ t: List<Station> ->
                    setStations(t)
                }) {
                    // Errors are only logged; the list keeps whatever it last showed.
                    Log.d(TAG, "failed to load top stations")
                }
        Profiler.getInstance().end("$TAG:initialize")
    }

    fun clean() {
        subscription?.dispose()
        subscription = null
    }

    override fun setStations(stations: List<Station>) {
        super.setStations(stations)
        // An empty list hides the whole section, header included.
        visibility = if (stations.isEmpty()) View.GONE else View.VISIBLE
    }
}
