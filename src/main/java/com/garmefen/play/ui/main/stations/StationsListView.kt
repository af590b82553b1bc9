/*
 * Shows a header above station cards, or hides itself when there are none. The constructor
 * inflates the stations_list layout into this view and keeps its header and stations_container.
 * setStations hands the list to renderUi, which clears the container, then calls
 * renderReplacementView or calls generateStationView once per station. Both are open, so
 * subclasses can change the empty state and the card type. applyTheme recolors the header and
 * themes direct children that are Themable.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

open class StationsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {

    val TAG = this::class.java.simpleName

    var screen: Event.ScreenEnum = Event.ScreenEnum.FAVORITE

    private val header: TextView
    private val stations_container: ViewGroup
    var margin: Int = 0

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.stations_list, this, true)
        header = view.findViewById(R.id.header) as TextView
        stations_container = view.findViewById(R.id.stations_container) as ViewGroup
        // Runs after header is assigned, because applyTheme reads it.
        this.applyTheme()
        orientation = VERTICAL
        margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
    }

    override fun applyTheme() {
        header.setTextColor(UIResources.getInstance().colorG)
        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                (child as Themable).applyTheme()
            }
            i++
        }
    }

    open fun setStations(stations: List<Station>?,
                    screen: Event.ScreenEnum) {
        renderUi(stations, screen)
    }

    open fun renderReplacementView() {
        visibility = View.GONE
    }

    private fun renderUi(stations: List<Station>?,
                         screen: Event.ScreenEnum) {
        var stations = stations
        Log.d(TAG, "renderUi  " + stations?.size)
        Profiler.getInstance().start("$TAG:renderUi")
        // Clearing first makes each call replace the previous cards instead of adding to them.
        stations_container.removeAllViews()

        // A null list is handled the same as an empty one.
        if (stations == null) {
            stations = ArrayList()
        }

        if (stations.isEmpty()) {
            // The default hides this view; the non-empty branch makes it visible again, so a later
            // call with stations undoes this.
            renderReplacementView()
        } else {
            visibility = View.VISIBLE

            header.visibility = View.VISIBLE

            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            val cardWidth = Utils.computeCardWidthWithMargin(2.66, margin)
            // Height is 1.625 times width, so a 200 px card is 325 px tall.
            val cardHeight = (cardWidth * 1.625f).toInt()
            for (station in stations) {
                Log.d(TAG, "addView")
                val view = generateStationView(station, screen)

                val lp = LayoutParams(cardWidth, cardHeight)
                // With no right margin, neighbouring cards are separated by a single margin.
                lp.setMargins(margin, margin, 0, margin)
                stations_container.addView(view, lp)
            }

        }
        Profiler.getInstance().end("$TAG:renderUi")
    }

    /**
     * Builds the default card for one station; station may be null.
     */
    open fun generateStationView(station: Station?,
                                    screen: Event.ScreenEnum): View {
        val view = StationsCardView(context)
        view.setStation(station, screen)
        return view
    }

}
