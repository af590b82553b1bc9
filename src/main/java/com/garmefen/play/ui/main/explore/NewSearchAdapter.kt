/*
 * Shows a mixed list of search or explore results as section headers, radio station rows and
 * podcast channel rows. The caller hands in the whole list through swapData and sets the tracking
 * fields. getItemViewType maps each element to one of three row types, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then works out the row's index and the total
 * count among result rows only, and passes them to the holder together with the tracking fields. A
 * tap logs a related-result or search-result click and records a press, then either posts an
 * OpenChannelEvent or reloads the station and plays its live stream. Each holder keeps one
 * ChangeTheme subscription so its colors follow theme changes.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2ResultType
import com.garmefen.play.statistics.v2.V2SearchSession
import com.garmefen.play.ui.liveStream
import com.garmefen.play.ui.logo
import com.garmefen.play.ui.toBulletString
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewSearchAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these view type ids and onCreateViewHolder switches on them, so both
     * must use the same values; any id other than station or channel inflates the header row.
     */
    private val TYPE_CHANNEL = 1
    private val TYPE_STATION = 0
    private val TYPE_HEADER = 2

    /**
     * This is the highest position bound so far. onBindViewHolder only ever raises it, and
     * swapData does not reset it.
     */
    private var mLastAnimatedItemPosition = -1

    /**
     * swapData assigns the caller's list here directly rather than copying it.
     */
    private var elements: List<ExploreItem> = ArrayList()

    /**
     * Only these three classes count as results; headers are skipped when computing a row's result
     * index and the total.
     */
    private fun isResultItem(item: ExploreItem): Boolean {
        return item is ExploreContentStation || item is ExploreContentChannel || item is ExploreContentChannelRealm
    }

    /**
     * Counts the result items before position, which gives the row's 0-based index among results.
     * For example, with [Header, Station, Channel, Header, Station], position 4 looks at indices 0
     * to 3, finds Station and Channel, and returns 2. Position 0 returns 0, and any exception
     * while reading the list also returns 0.
     */
    private fun getResultIndex(position: Int): Int {
        var idx = 0
        for (i in 0 until position) {
            try {
                if (isResultItem(elements[i])) idx++
            } catch (_: Throwable) {
                return 0
            }
        }
        return idx
    }

    /**
     * viewType is the value from getItemViewType; the else branch covers TYPE_HEADER.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_STATION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.new_station_row, parent, false)
                StationViewHolder(view)
            }
            TYPE_CHANNEL -> {
                val view = LayoutInflater.from(context).inflate(R.layout.new_channel_row, parent, false)
                ChannelViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.search_resource_header, parent, false)
                HeaderViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * Any other ExploreItem subclass throws, so the list may hold only these four classes.
     * Realm-backed and plain channels share the channel row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val element = elements[position]) {
            is ExploreHeader -> TYPE_HEADER
            is ExploreContentStation -> TYPE_STATION
            is ExploreContentChannelRealm -> TYPE_CHANNEL
            is ExploreContentChannel -> TYPE_CHANNEL
            else -> throw IllegalArgumentException("No match found for item: $element")
        }
    }

    /**
     * Each bind scans the whole list for total and the prefix for idx, so bind cost grows with
     * list size. In the example above, total is 3 for every row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = elements[position]
        val total = elements.count { isResultItem(it) }
        val idx = getResultIndex(position)

        // Each branch also checks the element's class; a holder paired with an element of the
        // wrong class is left unbound and keeps its old content.
        when (holder) {
            is StationViewHolder -> {
                if (element is ExploreContentStation) {
                    holder.bind(element, idx, total, overrideSourceScreen, isRelatedContext, relatedParentId)
                }
            }
            is ChannelViewHolder -> {
                when (element) {
                    is ExploreContentChannel -> holder.bind(element, idx, total, overrideSourceScreen, isRelatedContext, relatedParentId)
                    is ExploreContentChannelRealm -> holder.bind(element, idx, total, overrideSourceScreen, isRelatedContext, relatedParentId)
                }
            }
            is HeaderViewHolder -> {
                if (element is ExploreHeader) {
                    holder.bind(element)
                }
            }
        }

        if (mLastAnimatedItemPosition < position) mLastAnimatedItemPosition = position
    }

    // V2 tracking: source screen override and related-content context
    var overrideSourceScreen: String? = null
    /**
     * When true, every tap is logged as a related-result click under relatedParentId; when false,
     * it is logged as a search-result click with the last search query. These values are captured
     * when a row binds, so set them before swapData or any already bound rows keep the old values.
     */
    var isRelatedContext: Boolean = false
    var relatedParentId: String = ""

    /**
     * Replaces the list and redraws every row with no diffing, so RecyclerView runs no per-item
     * change animations.
     */
    fun swapData(mNewDataSet: List<ExploreItem>) {
        elements = mNewDataSet
        notifyDataSetChanged()
    }

    /**
     * Section title row with no action on tap.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameTextView: TextView? = itemView.findViewById(R.id.header)
        private var uiDisposable: Disposable? = null

        fun bind(item: ExploreHeader) {
            itemView.setBackgroundColor(UIResources.getInstance().colorB1)

            nameTextView?.text = item.title

            // Setting a listener makes the header clickable, but the empty body means a tap does
            // nothing.
            itemView.setOnClickListener {

            }

            // Disposing the previous subscription first means a recycled holder keeps exactly one
            // ChangeTheme listener instead of one per bind.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            // The current colors are applied at once, and the subscription reapplies them on each
            // later ChangeTheme event.
            applyTheme()
        }

        fun applyTheme() {
            nameTextView?.setTextColor(UIResources.getInstance().colorT)
        }

    }

    /**
     * Podcast row; both bind overloads fill the views, set the click action and subscribe to theme
     * changes in the same way.
     */
    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val typeTextView: TextView? = itemView.findViewById(R.id.typeTextView)
        val nameTextView: TextView? = itemView.findViewById(R.id.nameTextView)
        val descriptionTextView: TextView? = itemView.findViewById(R.id.descriptionTextView)
        val imageView: ImageView? = itemView.findViewById(R.id.imageView)
        private var uiDisposable: Disposable? = null

        /**
         * positionIndex and totalCount are the result-only index and count from onBindViewHolder
         * and are passed on unchanged to the click analytics.
         */
        fun bind(item: ExploreContentChannel, positionIndex: Int, totalCount: Int, overrideSourceScreen: String?, isRelatedContext: Boolean, relatedParentId: String) {
            typeTextView?.text = StringsManager.getInstance().getString(R.string.an_podcast)
            nameTextView?.text = item.content.name
            descriptionTextView?.text = item.content.categories?.toBulletString()

            val logo = item.content.logo
            // A null or empty logo shows the placeholder. Otherwise imageView is force-unwrapped,
            // so a layout without R.id.imageView fails only for items that have a logo.
            if (!logo.isNullOrEmpty()) {
                val requestBuilder = GlideManager.getGlide(itemView.context, logo)
                requestBuilder.into(imageView!!)
            } else {
                imageView?.setImageResource(R.drawable.cast_album_art_placeholder)
            }

            // The listener captures this bind's arguments. On a tap it logs analytics, then
            // records the press, then asks for the channel to open.
            itemView.setOnClickListener {
                if (isRelatedContext) {
                    V2Analytics.logRelatedResultClicked(
                        parentId = relatedParentId,
                        resultType = V2ResultType.PODCAST,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                } else {
                    // A missing query, id or name is sent as an empty string, so the click is
                    // still logged.
                    V2Analytics.logSearchResultClicked(
                        query = V2SearchSession.lastQuery ?: "",
                        resultType = V2ResultType.PODCAST,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                }
                StatisticsManager.getInstance().trackChannelPress(item.content, Event.ScreenEnum.SEARCH)
                // The analytics calls above tolerate a null id, but this line throws on one, after
                // both logging calls have already run.
                val channelId = item.content.id!!
                UIEventBus.getInstance().post(OpenChannelEvent(channelId))
            }

            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            applyTheme()
        }

        /**
         * Same steps as the overload above, for the Realm-backed channel item.
         */
        fun bind(item: ExploreContentChannelRealm, positionIndex: Int, totalCount: Int, overrideSourceScreen: String?, isRelatedContext: Boolean, relatedParentId: String) {
            typeTextView?.text = StringsManager.getInstance().getString(R.string.an_podcast)
            nameTextView?.text = item.content.name
            descriptionTextView?.text = item.content.categories?.toBulletString()

            val logo = item.content.logo
            if (!logo.isNullOrEmpty()) {
                GlideManager.getGlide(itemView.context, logo).into(imageView!!)
            } else {
                imageView?.setImageResource(R.drawable.cast_album_art_placeholder)
            }

            itemView.setOnClickListener {
                if (isRelatedContext) {
                    V2Analytics.logRelatedResultClicked(
                        parentId = relatedParentId,
                        resultType = V2ResultType.PODCAST,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                } else {
                    V2Analytics.logSearchResultClicked(
                        query = V2SearchSession.lastQuery ?: "",
                        resultType = V2ResultType.PODCAST,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                }
                StatisticsManager.getInstance().trackChannelPress(item.content, Event.ScreenEnum.SEARCH)
                val channelId = item.content.id!!
                UIEventBus.getInstance().post(OpenChannelEvent(channelId))
            }

            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            applyTheme()
        }

        /**
         * The type label uses the secondary text color; the name and description use the main one.
         */
        fun applyTheme() {
            typeTextView?.setTextColor(UIResources.getInstance().colorT2)
            nameTextView?.setTextColor(UIResources.getInstance().colorT)
            descriptionTextView?.setTextColor(UIResources.getInstance().colorT)
        }

    }

    /**
     * Station row; a tap starts playback rather than opening a detail screen.
     */
    class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val typeTextView: TextView? = itemView.findViewById(R.id.typeTextView)
        val nameTextView: TextView? = itemView.findViewById(R.id.nameTextView)
        val descriptionTextView: TextView? = itemView.findViewById(R.id.descriptionTextView)
        val imageView: ImageView? = itemView.findViewById(R.id.imageView)
        private var uiDisposable: Disposable? = null

        fun bind(item: ExploreContentStation, positionIndex: Int, totalCount: Int, overrideSourceScreen: String?, isRelatedContext: Boolean, relatedParentId: String) {
            typeTextView?.text = StringsManager.getInstance().getString(R.string.an_radio_station)
            nameTextView?.text = item.content.name
            descriptionTextView?.text = item.content.genre

            // The station logo comes from images.logo, while the channel logo comes from
            // content.logo.
            val logo = item.content.images.logo
            if (!logo.isNullOrEmpty()) {
                val requestBuilder = GlideManager.getGlide(itemView.context, logo)
                requestBuilder.into(imageView!!)
            } else {
                imageView?.setImageResource(R.drawable.cast_album_art_placeholder)
            }

            itemView.setOnClickListener {
                if (isRelatedContext) {
                    V2Analytics.logRelatedResultClicked(
                        parentId = relatedParentId,
                        resultType = V2ResultType.STATION,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                } else {
                    V2Analytics.logSearchResultClicked(
                        query = V2SearchSession.lastQuery ?: "",
                        resultType = V2ResultType.STATION,
                        resultId = item.content.id ?: "",
                        resultName = item.content.name ?: "",
                        positionIndex = positionIndex,
                        totalCount = totalCount,
                        sourceScreen = overrideSourceScreen
                    )
                }
                StatisticsManager.getInstance().trackStationPress(item.content, Event.ScreenEnum.SEARCH)
                // Playback is not started from this item's data. The station is first reloaded
                // through StationsManager, and its live stream is read in the callback.
                val stationId = item.content.id
                // Reload the station, then start its live stream if it has one
                StationsManager.getInstance().refreshStation(stationId) { station ->
                    val stream = station.liveStream
                    // A station with no live stream plays nothing, but the station press has
                    // already been recorded.
                    if (stream != null) {
                        StatisticsManager.getInstance().trackStreamPress(stream, Event.ScreenEnum.SEARCH)
                        PlayerManager.getInstance().onStreamSelected(stream)
                    }
                }
            }

            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            applyTheme()
        }

        /**
         * Uses the same color roles as the channel row, so both result rows change together on
         * ChangeTheme.
         */
        fun applyTheme() {
            typeTextView?.setTextColor(UIResources.getInstance().colorT2)
            nameTextView?.setTextColor(UIResources.getInstance().colorT)
            descriptionTextView?.setTextColor(UIResources.getInstance().colorT)
        }

    }

}
