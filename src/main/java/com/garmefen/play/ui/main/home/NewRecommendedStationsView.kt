/*
 * Home section listing recommended stations for the user's country, built on NewStationsListView.
 * initialize fills the header template with the country name and configures the list for the
 * recommended screen without categories or follow controls. setStations hides the section while
 * the list is empty.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2SectionName
import com.garmefen.play.ui.main.stations.NewStationsListView
import com.garmefen.play.ui.views.Themable

/**
 * A view showing the list of recommended stations.
 */
class NewRecommendedStationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NewStationsListView(context, attrs, defStyleAttr), Themable {

    fun initialize() {
        Profiler.instance.start("$TAG:initialize")
        // A missing country name falls back to an empty string.
        val countryName = ProfileManager.instance.countryName ?: ""
        // No header callback is passed, unlike the podcasts section, which opens podcasts on tap.
        setHeader(StringsManager.instance.getString(R.string.an_top_stations_in_country)
            .replace("%@", countryName).replace("%1\$s", countryName).replace("%s", countryName), showLive = true, sectionId = V2SectionName.RECOMMENDED_STATIONS.value, callback = null)

        // One horizontally scrolling row; the header shows the live marker.
        this.init(columns = 1, screen = Event.ScreenEnum.RECOMMENDED, showCategory = false, showFollow = false)
        Profiler.instance.end("$TAG:initialize")
    }

    override fun setStations(stations: List<Station>) {
        super.setStations(stations)
        // Recomputed on every call, so a later non-empty list shows the section again.
        if (stations.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }
}
