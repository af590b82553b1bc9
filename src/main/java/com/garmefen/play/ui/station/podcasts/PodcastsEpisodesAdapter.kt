/*
 * Turns a list of channels into list rows, one row per channel, or a single placeholder row when
 * the list is empty. getItemCount, getItemViewType and onBindViewHolder all branch on whether the
 * list has entries. So a count of 1 for an empty list always pairs with the no-records type and
 * the bindNoRecords call. Each holder is inflated from a layout picked by view type, themed when
 * created, and cleaned when recycled.
 */
package com.garmefen.play.ui.station.podcasts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.channels.ChannelView
import io.realm.kotlin.types.RealmList

class PodcastsEpisodesAdapter constructor(channels: RealmList<Channel>) :
    RecyclerView.Adapter<ChannelView.ViewHolder>() {
    private var TYPE_HEADER = 0
    private val TYPE_CHANNEL = 1
    private val TYPE_NO_RECORDS = 2
    private val channels: RealmList<Channel>

    override fun getItemViewType(position: Int): Int {
        // The type depends only on emptiness, not on position, so every row in one list gets the
        // same type.
        return if (channels != null && !channels.isEmpty()) TYPE_CHANNEL else TYPE_NO_RECORDS
    }

    override fun onBindViewHolder(holder: ChannelView.ViewHolder, position: Int) {
        if (channels != null && !channels.isEmpty()) {
            // Position stays in bounds because the count equals channels.size whenever the list
            // has entries; three channels give positions 0 to 2.
            val channel = channels[position]
            holder.bindChannel(channel!!, Event.ScreenEnum.STATION)
        } else {
            holder.bindNoRecords()
        }
    }

    /**
     * An empty list yields a single no-records row.
     */
    override fun getItemCount(): Int {
        return if (!channels.isEmpty()) channels.size else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelView.ViewHolder {
        var recyclerViewLayout = 0
        if (viewType == TYPE_HEADER) {
            recyclerViewLayout = R.layout.station_channels_list_header
        } else if (viewType == TYPE_CHANNEL) {
            recyclerViewLayout = R.layout.station_channels_list_entry
        } else if (viewType == TYPE_NO_RECORDS) {
            recyclerViewLayout = R.layout.no_shows_item
        }
        // The layout id comes from the view type; the holder is built the same way whatever layout
        // was inflated.
        val v =
            LayoutInflater.from(parent.context).inflate(recyclerViewLayout, parent, false)!!
        val viewHolder: ChannelView.ViewHolder = ChannelView.ViewHolder(v, false)
        viewHolder.applyTheme()
        return viewHolder
    }

    override fun onViewRecycled(holder: ChannelView.ViewHolder) {
        // The holder is cleaned before the base class recycles it, so its bound channel data is
        // cleared first.
        holder.clean()
        super.onViewRecycled(holder)
    }

    init {
        this.channels = channels
    }
}
