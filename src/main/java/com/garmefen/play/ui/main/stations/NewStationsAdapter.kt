/*
 * Shows a list of stations in a RecyclerView, one NewFavoriteStationView per row. The setters only
 * store values: size and padding are read when rows are created, and title and section id when
 * rows are bound. setStations replaces the list contents in place and refreshes every row.
 */
package com.garmefen.play.ui.main.stations

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Event

/**
 * The list passed in is the adapter's working list; setStations clears and refills it, so the
 * caller's list changes too.
 */
class NewStationsAdapter(private val stations: MutableList<Station>) : RecyclerView.Adapter<NewFavoriteStationView.ViewHolder>() {

    private var showCategory: Boolean = false
    private var showFollow: Boolean = false
    private var screen: Event.ScreenEnum? = null

    private var width = ViewGroup.LayoutParams.MATCH_PARENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var paddingHorizontal = 0
    private var paddingVertical = 0
    private var headerTitle: String? = null
    private var sectionId: String? = null

    /**
     * Does not notify the adapter, so only rows bound afterwards receive the new title.
     */
    fun setHeaderTitle(title: String?) {
        headerTitle = title
    }

    fun setSectionId(id: String?) {
        sectionId = id
    }

    /**
     * Read only in onCreateViewHolder, so views that already exist keep their previous size and
     * padding.
     */
    fun setSize(width: Int, height: Int, paddingHorizontal: Int, paddingVertical: Int) {
        this.width = width
        this.height = height
        this.paddingHorizontal = paddingHorizontal
        this.paddingVertical = paddingVertical
    }

    fun setStations(streams: List<Station>, screen: Event.ScreenEnum?, showCategory: Boolean, showFollow: Boolean) {
        stations.clear()
        stations.addAll(streams)
        this.showCategory = showCategory
        this.showFollow = showFollow
        this.screen = screen

        // Rebinds every visible row, and each bind replaces that holder's theme subscription.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewFavoriteStationView.ViewHolder {
        val context = parent.context
        val view = NewFavoriteStationView(context)
        view.layoutParams = RecyclerView.LayoutParams(width, height)
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        // Returns the view's own holder, so binding runs through the code inside
        // NewFavoriteStationView.
        return view.viewHolder
    }

    override fun onBindViewHolder(holder: NewFavoriteStationView.ViewHolder, position: Int) {
        holder.bindStation(stations[position], screen, showCategory, showFollow, headerTitle, sectionId)
    }

    override fun getItemCount(): Int {
        return stations.size
    }
}
