/*
 * Feeds a RecyclerView with NewFavoriteChannelView holders, built at a configurable size and bound
 * to channels from a list the adapter keeps by reference. Because of that reference, setStations
 * clears and refills the caller's own list. setStations is the only setter that calls
 * notifyDataSetChanged; title and section changes show up on the next bind.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.ui.main.channels.NewFavoriteChannelView.ViewHolder

class NewChannelsAdapter(channels: MutableList<Channel>) : RecyclerView.Adapter<ViewHolder>() {
    
    private val channels: MutableList<Channel>
    private var width = RecyclerView.LayoutParams.MATCH_PARENT
    private var height = RecyclerView.LayoutParams.WRAP_CONTENT
    private var screen: ScreenEnum? = null
    private var headerTitle: String? = null
    private var sectionId: String? = null
    private var showCategory = false
    
    init {
        this.channels = channels
    }
    
    fun setHeaderTitle(headerTitle: String?) {
        this.headerTitle = headerTitle
    }
    
    fun setSectionId(sectionId: String?) {
        this.sectionId = sectionId
    }
    
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
    
    fun setStations(channels: List<Channel>, screen: ScreenEnum?, showCategory: Boolean) {
        this.channels.clear()
        this.channels.addAll(channels)
        this.showCategory = showCategory
        this.screen = screen
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = parent.getContext()
        val stationView = NewFavoriteChannelView(context)
        // Size is fixed when a holder is created, so setSize affects only holders created after
        // it.
        stationView.setLayoutParams(RecyclerView.LayoutParams(width, height))
        return stationView.viewHolder
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Screen stays null until setStations is called; every binding option is passed again on
        // each bind.
        holder.bindChannel(channels[position], screen, showCategory, headerTitle, sectionId)
    }
    
    
    override fun getItemCount(): Int {
        return channels.size
    }
}
