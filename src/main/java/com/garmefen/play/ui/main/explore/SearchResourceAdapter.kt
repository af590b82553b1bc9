/*
 * Shows search results in a RecyclerView as a mix of section headers, stations, shows and
 * countries, with each ExploreItem subtype mapped to its own view type and layout. swapData
 * replaces the list and triggers a full rebind. onCreateViewHolder inflates the layout for the
 * type reported by getItemViewType, and onBindViewHolder passes the item to the shared ViewHolder.
 * Each holder posts open events to UIEventBus on click and listens on that bus for ChangeTheme to
 * recolor its header.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.graphics.Color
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
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenBrowseStationsViewEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Event
import com.garmefen.play.model.Tag
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.logo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SearchResourceAdapter(private val context: Context) : RecyclerView.Adapter<SearchResourceAdapter.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two methods
     * must agree on every value or a row gets the wrong layout.
     */
    private var TYPE_STATION = 0
    private val TYPE_CHANNEL = 1
    private val TYPE_HEADER = 2
    private val TYPE_COUNTRY = 3
    /**
     * Highest position bound so far, starting at -1 so position 0 counts as new; it only grows, so
     * binding 0, 1, 2 and then 1 again leaves it at 2.
     */
    private var mLastAnimatedItemPosition = -1

    private var elements: List<ExploreItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == TYPE_STATION) {
            R.layout.new_station_row
        } else if (viewType == TYPE_CHANNEL) {
            R.layout.search_resource_channel
        } else if (viewType == TYPE_HEADER) {
            R.layout.search_resource_header
        } else if (viewType == TYPE_COUNTRY) {
            R.layout.search_resource_country
        } else 0

        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        val vh = SearchResourceAdapter.ViewHolder(view)
        // The header color is set at creation so a row has the current theme before any
        // ChangeTheme event arrives.
        vh.applyTheme()
        return vh
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * Dispatches on the item's runtime subtype, and any other ExploreItem subtype throws, so a new
     * subtype needs a type id here and a layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = elements[position]
        return when (item) {
            is ExploreHeader -> TYPE_HEADER
            is ExploreContentStation -> TYPE_STATION
            is ExploreContentChannel -> TYPE_CHANNEL
            is ExploreContentCountry -> TYPE_COUNTRY
            else -> throw IllegalArgumentException("No match found for item: $item")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = elements[position]

        holder.bind(item)

        if (mLastAnimatedItemPosition < position) {
            mLastAnimatedItemPosition = position
        }
    }

    /**
     * The given list becomes the backing data without diffing, so every visible row is rebound.
     */
    fun swapData(mNewDataSet: List<ExploreItem>) {
        this.elements = mNewDataSet
        notifyDataSetChanged()
    }

    /**
     * One holder class serves all four layouts; findViewById returns null for views missing from
     * the inflated layout, which is why most fields are nullable and bind uses safe calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var uiDisposable: Disposable? = null
        val header: TextView? = itemView.findViewById(R.id.header)

        val stationName: TextView? = itemView.findViewById(R.id.stationName)
        val stationInfo: TextView? = itemView.findViewById(R.id.stationInfo)
        val divider: View? = itemView.findViewById(R.id.divider)
        val card: CardView? = itemView.findViewById(R.id.card)
        val stationImg: ImageView? = itemView.findViewById(R.id.imageView)

        val channelName: TextView? = itemView.findViewById(R.id.channelName)
        val mask: CardView? = itemView.findViewById(R.id.mask)
        val countryImg: ImageView? = itemView.findViewById(R.id.countryImg)
        val countryName: TextView? = itemView.findViewById(R.id.countryName)
        val channelInfo: TextView? = itemView.findViewById(R.id.channelInfo)
        val dividerChannel: View? = itemView.findViewById(R.id.dividerChannel)
        val channelImg: ImageView? = itemView.findViewById(R.id.channelImg)

        val channelPremiumLabel: TextView = itemView.findViewById(R.id.channelPremiumLabel)

        /**
         * Fills only the views for the item's subtype and sets a new click listener that captures
         * this item, so a recycled holder does not act on its previous item.
         */
        fun bind(item: ExploreItem) {
            itemView.setBackgroundColor(UIResources.getInstance().colorB1)
            if (item is ExploreHeader) {
                header?.text = item.title
            } else if (item is ExploreContentStation) {
                stationName?.text = item.content.name
                stationName?.setTextColor(UIResources.getInstance().colorT)
                val station = item.content
                val logo = station.images.logo
                stationInfo?.setTextColor(UIResources.getInstance().colorG)
                stationInfo?.text = StationsManager.getInstance().generateStationInfo(station)
                // The info line is set to GONE when generateStationInfo returns empty text, so the
                // row has no blank second line.
                stationInfo?.visibility = if (stationInfo?.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
                divider?.setBackgroundColor(
                    Utils.getColorWithOpacity(
                        UIResources.getInstance().colorG,
                        25
                    )
                )
                card?.setCardBackgroundColor(Color.TRANSPARENT)

                // With no logo, the image request is cleared rather than skipped; otherwise a
                // recycled row would keep showing the previous station's image.
                if (!TextUtils.isEmpty(logo)) {
                    GlideManager.getGlide(
                        itemView.context,
                        logo,
                    ).into(stationImg!!)
                } else {
                    stationImg?.let { Glide.with(itemView.context).clear(it) }
                }

                // The station id is asserted non-null inside the listener, so a null id throws on
                // click, not on bind.
                itemView.setOnClickListener {
                    StatisticsManager.getInstance().trackStationPress(item.content, Event.ScreenEnum.SEARCH)
                    UIEventBus.getInstance().post(OpenStationEvent(item.content.id!!))
                }
            } else if (item is ExploreContentChannel) {
                channelName?.text = item.content.name
                channelName?.setTextColor(UIResources.getInstance().colorT)
                mask?.setCardBackgroundColor(UIResources.getInstance().colorG)
                channelInfo?.setTextColor(UIResources.getInstance().colorG)
                channelInfo?.text = item.content.station?.name
                dividerChannel?.setBackgroundColor(
                    Utils.getColorWithOpacity(
                        UIResources.getInstance().colorG,
                        25
                    )
                )
                GlideManager.getGlide(
                    itemView.context,
                    item.content.logo
                ).into(channelImg!!)
                // Visibility follows ProfileManager's decision on the channel's premiumContent
                // flag, which must be non-null when the row is bound.
                channelPremiumLabel.let {
                    it.visibility = if (ProfileManager.getInstance().showPremiumLabel(item.content.premiumContent!!)) View.VISIBLE else View.GONE
                }

                itemView.setOnClickListener {
                    StatisticsManager.getInstance().trackChannelPress(item.content, Event.ScreenEnum.SEARCH)
                    UIEventBus.getInstance().post(OpenChannelEvent(item.content.id!!))
                }

            } else if (item is ExploreContentCountry) {
                countryName?.text = item.content.name
                countryName?.setTextColor(UIResources.getInstance().colorT)
                divider?.setBackgroundColor(
                    Utils.getColorWithOpacity(
                        UIResources.getInstance().colorG,
                        25
                    )
                )
                card?.setCardBackgroundColor(Color.TRANSPARENT)
                countryImg?.setImageResource(item.content.drawableResId)
                itemView.setOnClickListener {
                    // Opens a location-filtered station browse view; the Tag uses the country name
                    // as both name and algoliaName and the ISO code as id.
                    UIEventBus.getInstance().post(
                        OpenBrowseStationsViewEvent(
                            Tag().apply {
                                name = item.content.name
                                algoliaName = item.content.name
                                id = item.content.iso
                                type = Tag.TypeEnum.LOCATION
                            }
                        )
                    )
                }
            }

            // Disposing the previous subscription first keeps one theme listener per holder across
            // rebinds; otherwise each bind would add another.
            uiDisposable?.dispose()
            // Observed on the main thread because applyTheme changes view colors.
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { applyTheme() }
        }

        /**
         * Only the header text color reacts to theme events; every other color is applied in bind.
         */
        fun applyTheme() {
            header?.setTextColor(UIResources.getInstance().colorG)
        }
    }
}
