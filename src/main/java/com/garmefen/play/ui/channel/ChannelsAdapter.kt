/*
 * Turns a Realm list of channels into a RecyclerView list with a header row at position 0 and one
 * row per channel after it, or a single placeholder row when the list is empty. Every row uses the
 * same ViewHolder class. The view type only picks the layout to inflate and the bind method to
 * call.
 */
package com.garmefen.play.ui.channel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.channels.ChannelView
import io.realm.kotlin.types.RealmList

class ChannelsAdapter(private val channels: RealmList<Channel>) : RecyclerView.Adapter<ChannelView.ViewHolder>() {

    private var TYPE_HEADER = 0
    private val TYPE_CHANNEL = 1
    private val TYPE_NO_RECORDS = 2

    override fun getItemViewType(position: Int): Int {
        // getItemViewType, onBindViewHolder and getItemCount all test for an empty list in the
        // same way, and they must stay in step or positions would map to the wrong rows.
        return if (channels.isNullOrEmpty()) {
            TYPE_NO_RECORDS
        } else if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_CHANNEL
        }
    }

    override fun onBindViewHolder(holder: ChannelView.ViewHolder, position: Int) {
        if (channels.isNullOrEmpty()) {
            holder.bindNoRecords()
        } else if (position == 0) {
            holder.bindHeader()
        } else {
            // The header shifts positions by one, so position 1 shows channels[0] and position
            // channels.size shows the last channel.
            val channel = channels[position - 1]
            holder.bindChannel(channel, Event.ScreenEnum.STATION)
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 channels give 4 rows (header plus 3), and an empty list gives 1
        // placeholder row.
        return if (channels.isNullOrEmpty()) 1 else 1 + channels.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelView.ViewHolder {
        @LayoutRes val layoutId = when (viewType) {
            TYPE_HEADER -> R.layout.station_channels_list_header
            TYPE_CHANNEL -> R.layout.station_channels_list_entry
            TYPE_NO_RECORDS -> R.layout.no_shows_item
            else -> 0 //Will never be used.
        }

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ChannelView.ViewHolder(view, false).apply {
            applyTheme()
        }
    }

    override fun onViewRecycled(holder: ChannelView.ViewHolder) {
        // The holder's clean() runs before the base call, so the holder is reset before it can be
        // reused.
        holder.clean()
        super.onViewRecycled(holder)
    }
}
