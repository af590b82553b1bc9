/*
 * Shows a mixed list of headers, streams and actions in a RecyclerView, choosing a layout for each
 * kind of element. getItemViewType classifies by element class and, for streams, by Utils.isVideo.
 * onCreateViewHolder inflates the matching layout and prepares the holder, onBindViewHolder calls
 * the bind method for the element's class, and recycled holders are cleaned.
 */
package com.garmefen.play.ui.channel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.model.Event

class StreamsAdapter(var elements: List<StreamElement>,
                     var screen: Event.ScreenEnum
) : RecyclerView.Adapter<StreamView.ViewHolder>() {

    private var TYPE_HEADER = 0
    private val TYPE_AUDIO_STREAM = 1
    private val TYPE_VIDEO_STREAM = 2
    private val TYPE_ACTION = 3

    override fun getItemViewType(position: Int): Int {
        val element = elements[position]
        // Any element that is neither a StreamWrapper nor an ActionWrapper gets the header type.
        if (element is StreamWrapper) {
            return when (Utils.isVideo(element.stream)) {
                true -> {
                    TYPE_VIDEO_STREAM
                }
                false -> {
                    TYPE_AUDIO_STREAM
                }
            }
        } else if (element is ActionWrapper) {
            return TYPE_ACTION
        } else {
            return TYPE_HEADER
        }
    }

    /**
     * Elements are read by position on each call, so the list must match what the adapter has been
     * notified of.
     */
    override fun onBindViewHolder(holder: StreamView.ViewHolder, position: Int) {
        val element = elements[position]
        if (element is HeaderWrapper) {
            holder.bindHeader(element)
        } else if (element is StreamWrapper) {
            holder.bindStream(element)
        } else if (element is ActionWrapper) {
            holder.bindAction(element)
        }
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    override fun onViewRecycled(holder: StreamView.ViewHolder) {
        // clean runs before the holder is reused for another position.
        holder.clean()
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamView.ViewHolder {
        val layout = when (viewType) {
            TYPE_HEADER -> R.layout.list_header
            TYPE_AUDIO_STREAM -> R.layout.stream_list_entry
            TYPE_VIDEO_STREAM -> R.layout.video_stream_list_entry
            TYPE_ACTION -> R.layout.list_action
            else -> 0
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // screen is copied when the holder is created, so changing the adapter's screen later
        // reaches only holders created afterwards.
        return StreamView.ViewHolder(view).apply {
            applyTheme()
            hideImage()
            screen = this@StreamsAdapter.screen
        }
    }
}
