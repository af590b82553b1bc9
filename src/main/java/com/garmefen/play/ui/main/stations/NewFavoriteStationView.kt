/*
 * A card showing one station's circular logo, its name, an optional genre and an optional follow
 * button. Binding and theming live in a nested RecyclerView.ViewHolder, so standalone cards and
 * NewStationsAdapter rows share one code path. bindStation wires the click handlers, replaces the
 * ChangeTheme subscription and applies colors. clean disposes that subscription.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.liveStream
import com.garmefen.play.ui.loadCircularImage
import com.garmefen.play.ui.playOrOpen
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.views.Themable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewFavoriteStationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Created once over this view; NewStationsAdapter returns this same holder from
     * onCreateViewHolder.
     */
    val viewHolder: ViewHolder

    init {
        LayoutInflater.from(context).inflate(R.layout.new_favorite_item_station, this, true)
        viewHolder = ViewHolder(this)
        // Runs before any bind while showFollow is still false, so the card starts with no
        // background.
        viewHolder.applyTheme()
    }

    fun setStation(station: Station?, screen: Event.ScreenEnum, showCategory: Boolean, showFollow: Boolean = true, headerTitle: String? = null, sectionId: String? = null) {
        viewHolder.bindStation(station, screen, showCategory, showFollow, headerTitle, sectionId)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    fun clean() {
        viewHolder?.clean()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var logo: ImageView
        private lateinit var name_textView: TextView
        private lateinit var category_textView: TextView

        private lateinit var followCardView: CardView
        private lateinit var followTextView: TextView

        /**
         * Subscription to ChangeTheme events; each bindStation replaces it.
         */
        private var uiDisposable: Disposable? = null

        /**
         * Kept because applyTheme reruns on theme events and picks the background from it.
         */
        private var showFollow = false

        init {
            logo = itemView.findViewById(R.id.logo)
            name_textView = itemView.findViewById(R.id.name_textView)
            category_textView = itemView.findViewById(R.id.category_textView)
            followCardView = itemView.findViewById(R.id.followCardView)
            followTextView = itemView.findViewById(R.id.followTextView)
        }

        fun bindStation(station: Station?, screen: Event.ScreenEnum?, showCategory: Boolean, showFollow: Boolean, headerTitle: String? = null, sectionId: String? = null) {
            this.showFollow = showFollow

            if(showFollow) {
                followTextView.text = StringsManager.instance.getString(R.string.an_follow)
                followCardView.visibility = View.VISIBLE
                // The listener is reset on each bind and captures this bind's station. It tracks
                // and sets the favorite status only when the station and its id are non-null.
                followCardView.setOnClickListener{
                    station?.let{station ->
                        StatisticsManager.instance.trackStationFavoriteAction(station)
                        station.id?.let{stationId ->
                            StationsManager.instance.setFavoriteStatus(stationId, true)
                        }
                    }
                }
            } else {
                followCardView.visibility = View.GONE
            }


            // Cleared first so a rebound holder does not keep the previous station's logo when the
            // new station has none.
            logo?.setImageDrawable(null)
            station?.logoImageUrl?.let{
                logo?.loadCircularImage(it.resize(0.3f), borderSize = 6f, borderColor = borderColor)
            }
            // A null station sets null text, which clears the name.
            name_textView.text = station?.name
            if(showCategory) {
                category_textView.visibility = View.VISIBLE
                category_textView.text = station?.genre
            } else {
                category_textView.visibility = View.GONE
            }

            itemView.setOnClickListener{
                station?.let{
                    val liveStream = it.liveStream

                    if (headerTitle != null) {
                        // The id falls back in order: live stream id, then station id, then
                        // "Unknown". Example: with no live stream and station id "s1", "s1" is
                        // logged.
                        val contentId = liveStream?.id ?: it.id ?: "Unknown"
                        val title = it.name ?: "Unknown"
                        V2Analytics.logHomeCarouselItemClicked(
                            sectionTitle = headerTitle,
                            itemType = "station",
                            itemId = contentId,
                            itemName = title,
                            sectionId = sectionId
                        )
                    }

                    // With a null screen the press is not tracked, but playOrOpen below still
                    // runs.
                    screen?.let{screenEnum ->
                        StatisticsManager.instance.trackStationPress(it, screenEnum)
                    }

                    it.playOrOpen(true)
                }
            }

            // Disposing the old subscription first leaves a single subscription after rebinding.
            // Events are observed on the main thread because applyTheme touches views.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            // Applied on every bind because showFollow may have changed since the last one.
            applyTheme()
        }

        fun applyTheme() {
            name_textView.setTextColor(UIResources.instance.colorT)
            category_textView.setTextColor(UIResources.instance.colorT2)

            if(showFollow) {
                itemView.setBackgroundResource(R.drawable.cardview_bg_smaller_radius)
                // mutate keeps the tint from reaching other views that share the drawable's state.
                itemView.background?.mutate()?.setTint(UIResources.instance.colorB2)
            } else {
                // Resource 0 removes the background entirely.
                itemView.setBackgroundResource(0)
            }
        }

        fun clean() {
            // After this, theme changes no longer reach the holder until the next bindStation
            // subscribes again.
            uiDisposable?.dispose()
        }
    }
}
