/*
 * Adapts a list of Stream objects into NewStreamRowItemView rows. The adapter owns the list given
 * to its constructor and changes it in place. setStreams replaces the whole contents and records
 * which screen the rows belong to, and binding passes that screen to each row. Tapping a row posts
 * a PlayStreamEvent carrying the stream id on the UI event bus.
 */
package com.garmefen.play.ui.main.channels

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.Event

class NewPodcastsListAdapter(private val streams: MutableList<Stream>) : RecyclerView.Adapter<NewStreamRowItemView.ViewHolder>() {

    private var screen:Event.ScreenEnum? = null;

    /**
     * If the caller omits screen it becomes FAVORITE, while an explicit null is stored as null.
     * Every call triggers a full refresh rather than per-item change notices.
     */
    fun setStreams(streams: List<Stream>, screen:Event.ScreenEnum? = Event.ScreenEnum.FAVORITE) {
        this.screen = screen
        this.streams.clear()
        this.streams.addAll(streams)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewStreamRowItemView.ViewHolder {
        val context = parent.context
        val view = NewStreamRowItemView(context)
        // The row is built in code without a parent, so it is given full width and content height
        // here.
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return view.viewHolder
    }

    override fun onBindViewHolder(holder: NewStreamRowItemView.ViewHolder, position: Int) {
        val stream = streams[position]
        holder.itemView.setOnClickListener {
            // The id is asserted non-null, so a stream without an id throws when its row is
            // tapped.
            UIEventBus.getInstance().post(PlayStreamEvent(stream.id!!))
        }.run {
            holder.bindStream(stream, screen)
        }
    }

    override fun getItemCount(): Int {
        return streams.size
    }
}
