/*
 * Shows one station as a card by inflating the station item layout into itself and handing
 * binding, theming and cleanup to an inner ViewHolder. Binding fills in the logo, name and show
 * count. It also sets a click that records a statistic and posts an event to open the station, and
 * shows a sponsored or featured badge. Each bind replaces a subscription to theme-change events
 * that recolours the text, and clean() disposes that subscription.
 */
package com.garmefen.play.ui.main.carousel.search

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.model.Station
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SearchStationsCardView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {


    /**
     * Created in init only after inflation, because its findViewById lookups need the inflated
     * children to exist.
     */
    val viewHolder: ViewHolder

    init {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // ViewHolder(this) can find them.
        LayoutInflater.from(context)
                .inflate(R.layout.item_station, this, true)
        viewHolder = ViewHolder(this)
        // Colours are applied once before any station is bound; later theme changes only arrive
        // through the subscription made in binStation.
        viewHolder.applyTheme()
    }

    /**
     * isFromAudioScreen defaults to true and is carried into the OpenStationEvent posted on click.
     */
    fun setStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean = true) {
        viewHolder.binStation(station, screen, isFromAudioScreen)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    /**
     * Disposes the theme subscription, whose lambda captures the holder; until then it keeps
     * recolouring these views.
     */
    fun clean() {
        viewHolder.clean()
    }

    /**
     * Built directly with the card as itemView rather than by a RecyclerView adapter.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val stationName: TextView = itemView.findViewById(R.id.stationName)
        private val logo: ImageView = itemView.findViewById(R.id.logo)
        /**
         * These lookups are nullable because findViewById returns null when the layout lacks the
         * id; every use goes through ?. so a missing view is skipped.
         */
        private val stationShows: TextView? = itemView.findViewById(R.id.stationShows)
        private val featured_imageView: ImageView? = itemView.findViewById(R.id.featured_imageView)
        private val sponsored_layout: View? = itemView.findViewById(R.id.sponsored_layout)
        private val sponsored_imageView: ImageView? = itemView.findViewById(R.id.sponsored_imageView)
        private val sponsored_textView: TextView? = itemView.findViewById(R.id.sponsored_textView)
        /**
         * Holds the ChangeTheme subscription from the latest bind, or null before the first bind.
         */
        private var uiDisposable: Disposable? = null

        fun binStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean) {
            // The image is loaded only when the station has a logo value.
            if (station?.images?.logo != null) {
                GlideManager.getGlide(itemView.context, station?.images?.logo)
                    .into(logo)
            }

            stationName.text = station?.name

            // The show count label is left untouched when the station has no count
            if (station?.showCount != null) {
                // For example, a count of 1 shows the singular string, 5 shows an_shows_count with
                // "%@" replaced by "5", and 0 or less hides the label.
                if (station?.showCount!! > 0) {
                    stationShows?.visibility = View.VISIBLE
                    if (station?.showCount == 1) {
                        stationShows?.text = StringsManager
                            .getInstance().getString(R.string.an_one_show)
                    } else {
                        stationShows?.text = StringsManager
                            .getInstance().getString(R.string.an_shows_count)
                            .replace("%@", "" + station?.showCount, false)
                    }
                } else {
                    stationShows?.visibility = View.GONE
                }
            }
            // The listener captures this bind's station and replaces any earlier one; with a null
            // station a click does nothing, and the statistic is tracked before the open event is
            // posted.
            itemView.setOnClickListener {
                if (station != null) {
                    StatisticsManager.getInstance().trackStationPress(
                        station!!,
                        screen
                    )
                    UIEventBus.getInstance().post(
                        OpenStationEvent(
                            station!!.id!!,
                            isFromAudioScreen
                        )
                    )
                }
            }
            // Disposing first keeps repeated binds from stacking theme subscriptions; events are
            // observed on the main thread because applyTheme touches views.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> applyTheme() }
            updateSponsoredFeatured(station)

        }

        private fun updateSponsoredFeatured(station: Station?) {
            // Sponsored wins over featured: sponsored 1 and featured 1 shows only the sponsored
            // layout. Null values count as 0, so a null station hides both.
            if ((station?.sponsored ?: 0) > 0) {
                // sponsored
                featured_imageView?.visibility = View.GONE
                sponsored_layout?.visibility = View.VISIBLE
                // Background, icon, text colour and label are set each time the sponsored layout
                // is shown.
                sponsored_layout?.setBackgroundResource(R.drawable.zn_sponsored_bg)
                sponsored_imageView?.setImageResource(R.drawable.star_sponsored)
                sponsored_textView?.setTextColor(Color.WHITE)
                sponsored_textView?.text = StringsManager.getInstance().getString(R.string.an_sponsored)
            } else if ((station?.featured ?: 0) > 0) {
                sponsored_layout?.visibility = View.GONE
                featured_imageView?.visibility = View.VISIBLE
            } else {
                sponsored_layout?.visibility = View.GONE
                featured_imageView?.visibility = View.GONE
            }
        }

        fun applyTheme() {
            // The name takes colorT and the show count colorG from the shared UIResources
            // instance.
            stationName.setTextColor(UIResources.getInstance().colorT)
            stationShows?.setTextColor(UIResources.getInstance().colorG)
        }

        fun clean() {
            uiDisposable?.dispose()
        }

    }
}
