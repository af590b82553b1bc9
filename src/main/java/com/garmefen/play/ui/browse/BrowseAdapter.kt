/*
 * Shows a mixed browse list of section headers, tags, child tags and stations in a RecyclerView.
 * getItemViewType maps each element's class to a type number, and onCreateViewHolder maps that
 * number to a layout. A single ViewHolder class looks up every view it might need; views missing
 * from the inflated layout stay null. bind fills only the views that exist and sets a click
 * listener. A station click is tracked and then posts an open-station event. A tag click posts an
 * event that opens either the tag's child tags or its station list. updateElements replaces the
 * whole list and redraws every row.
 */
package com.garmefen.play.ui.browse

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenBrowseTagsViewEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Event
import com.garmefen.play.model.Tag
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources

class BrowseAdapter(private val context: Context) : RecyclerView.Adapter<BrowseAdapter.ViewHolder>() {
    private val TYPE_HEADER = 1
    private val TYPE_BROWSE_TAG = 2
    private val TYPE_BROWSE_TAG_CHILD = 3
    /**
     * The station type is 0; headers, tags and child tags use 1, 2 and 3.
     */
    private var TYPE_BROWSE_STATION = 0
    private var elements: List<BrowseElement> = ArrayList()
    /**
     * Starts at -1 and only ever rises, to the highest position bound so far.
     */
    private var mLastAnimatedItemPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val i : Int = if (viewType == TYPE_BROWSE_STATION) {
            R.layout.new_station_row
        }else if (viewType == TYPE_HEADER) {
            R.layout.browse_stations_header
        }else if (viewType == TYPE_BROWSE_TAG) {
            R.layout.tag_row
        }else if (viewType == TYPE_BROWSE_TAG_CHILD) {
            R.layout.tag_row_child
        }else {
            //currently not supported
            0
        }

        // Inflates against the parent without attaching, so layout params come from the
        // RecyclerView and the RecyclerView adds the view itself.
        val view = LayoutInflater.from(context).inflate(i, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * The first matching check wins, so the order matters for any element that matches more than
     * one check. Any element that is not a station, child tag or tag is shown as a header.
     */
    override fun getItemViewType(position: Int): Int {
        val element = elements[position]
        if (element is StationElement) {
            return TYPE_BROWSE_STATION
        }else if (element is TagChildElement) {
            return TYPE_BROWSE_TAG_CHILD
        }else if (element is TagElement) {
            return TYPE_BROWSE_TAG
        }else {
            return TYPE_HEADER
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = elements[position]
        holder.bind(element)

        if (mLastAnimatedItemPosition < position) mLastAnimatedItemPosition = position
    }

    /**
     * Keeps the caller's list itself rather than a copy. notifyDataSetChanged rebinds every
     * visible row, with no per-item change animations.
     */
    fun updateElements(mNewDataSet: List<BrowseElement>) {
        this.elements = mNewDataSet
        notifyDataSetChanged()
    }

    /**
     * Every field is nullable because each layout contains only some of these ids, and
     * findViewById returns null for the others.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val divider: View? = itemView.findViewById<View>(R.id.divider)
        private val card: CardView? = itemView.findViewById(R.id.card)
        private val countryImg: ImageView? = itemView.findViewById<ImageView>(R.id.countryImg)
        private val tag_content: View? = itemView.findViewById<View>(R.id.tag_content)
        private val title: TextView? = itemView.findViewById<TextView>(R.id.title)
        private val stationName: TextView? = itemView.findViewById<TextView>(R.id.stationName)
        private val stationImg: ImageView? = itemView.findViewById<ImageView>(R.id.imageView)
        private val stationInfo: TextView? = itemView.findViewById<TextView>(R.id.stationInfo)
        private val arrowDownload: ImageView? = itemView.findViewById<ImageView>(R.id.arrowDownload)

        /**
         * Rows are recycled, so each branch sets every value it shows, including hiding views a
         * previous element may have made visible.
         */
        fun bind(element: BrowseElement) {
            if (element is TagChildElement) {
                divider?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))

                val label = element.tag.name
                showTag(label)

                // The flag card appears only for a location tag with no children. For example, a
                // location tag with two children hides the card.
                if(element.tag.type == Tag.TypeEnum.LOCATION && element.tag.children.isEmpty()) {
                    card?.visibility = View.VISIBLE
                    countryImg?.setImageResource(CountryUtils.getFlagByIso(element.tag.isoCode))
                }else{
                    card?.visibility = View.GONE
                }

            }else if (element is TagElement) {
                // The tag background is chosen from the tag's type and is set only when the layout
                // has a tag_content view.
                if(tag_content != null) {
                    tag_content.setBackgroundResource(Utils.getGlideResourceIdByTag(element.tag.type))
                }

                val tag: Tag = element.tag
                val label = tag.name

                showTag(label)
            }else if (element is HeaderElement) {
                title?.text = element.title
                title?.setTextColor(UIResources.getInstance().colorG)

                divider?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))

            }else if (element is StationElement) {
                stationName?.text = element.station.name
                stationName?.setTextColor(UIResources.getInstance().colorT)

                val logo_url = element.station.images.logo
                val station = element.station

                divider?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))
                card?.setCardBackgroundColor(Color.TRANSPARENT)

                // When the logo URL is empty, clearing the Glide request stops an earlier load on
                // this recycled view from later showing another station's logo.
                if(!TextUtils.isEmpty(logo_url)) {
                    GlideManager.getGlide(itemView.context, logo_url).into(stationImg!!)
                } else if (stationImg != null) {
                    Glide.with(itemView.context).clear(stationImg)
                    stationImg.setImageDrawable(null)
                }

                stationInfo?.setTextColor(UIResources.getInstance().colorG)
                stationInfo?.text = StationsManager.getInstance(). generateStationInfo(station)
                // The info line is hidden when the generated text is empty, so the row does not
                // keep a blank gap.
                stationInfo?.visibility = if(stationInfo?.text != null && (stationInfo.text.isNotEmpty())) View.VISIBLE else View.GONE
            }

            //if adding new elements update this functionality
            itemView.setOnClickListener { view: View? ->
                if (element is StationElement) {
                    // The press is recorded under the SEARCH screen before the open event is
                    // posted.
                    StatisticsManager.getInstance().trackStationPress(element.station, Event.ScreenEnum.SEARCH)

                    UIEventBus.getInstance().post(OpenStationEvent(element.station.id!!))
                }else if (element is TagElement) {
                    // A tag with at least one child opens a further tag list. A tag with no
                    // children opens the stations for that tag.
                    if(element.tag.children.size != 0) {
                        UIEventBus.getInstance().post(OpenBrowseTagsViewEvent(element.tag))
                    }else {
                        UIEventBus.getInstance().post(OpenBrowseStationsViewEvent(element.tag))
                    }
                }
            }
        }

        /**
         * Shared styling for tag and child-tag rows: the row background, the title text and its
         * colour, and the arrow tint. SRC_ATOP replaces the arrow's colours but keeps its
         * transparency.
         */
        private fun showTag(label: String) {
            itemView.setBackgroundColor(UIResources.getInstance().colorB1)
            title?.text = label
            title?.setTextColor(UIResources.getInstance().colorT)

            arrowDownload?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
