/*
 * A single station card that inflates the station item layout and hands all binding to its nested
 * ViewHolder. That holder also extends RecyclerView.ViewHolder, so adapters can reuse the same
 * binding code. Binding sets the name and logo, picks a sponsored or featured badge, and wires a
 * tap that records the press and then plays or opens the station. Each bind also subscribes to
 * theme-change events so text colours update, and that subscription stays active until the next
 * bind or until clean is called.
 */
package com.garmefen.play.ui.main.stations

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
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.playOrOpen
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class StationsCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    val viewHolder: ViewHolder

    init {
        LayoutInflater.from(context).inflate(R.layout.item_station, this, true)

        viewHolder = ViewHolder(this)
        // Colours the text as soon as the view is built, before any bind or theme event.
        viewHolder.applyTheme()
    }


    fun setStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean = true) {
        viewHolder.binStation(station, screen, isFromAudioScreen)
    }

    override fun applyTheme() = viewHolder.applyTheme()
    /**
     * Call this when the card is no longer shown, so that the theme subscription from the last
     * bind is released.
     */
    fun clean() = viewHolder.clean()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var uiDisposable: Disposable? = null

        private val stationName: TextView = itemView.findViewById(R.id.stationName)
        // The optional views are nullable and every use is null-safe, so a layout without these
        // ids leaves them untouched.
        private val stationShows: TextView? = itemView.findViewById(R.id.stationShows)
        private val logo: ImageView = itemView.findViewById(R.id.logo)

        private val featured_imageView: ImageView? = itemView.findViewById(R.id.featured_imageView)
        private val sponsored_layout: View? = itemView.findViewById(R.id.sponsored_layout)
        private val sponsored_imageView: ImageView? = itemView.findViewById(R.id.sponsored_imageView)
        private val sponsored_textView: TextView? = itemView.findViewById(R.id.sponsored_textView)

        fun binStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean) {
            // Glide is only called when a logo URL is present; a null station or URL leaves the
            // logo view unchanged.
            if (station?.logoImageUrl != null) {
                GlideManager.getGlide(itemView.context, station.logoImageUrl?.resize(0.1F)).into(logo)
            }
            stationName.text = station?.name

            // The shows line is hidden only for a real station; a null station leaves its
            // visibility as it was.
            if (station != null) stationShows?.visibility = View.GONE

            // The listener captures this bind's station, so a rebound view acts on the new one.
            // Tapping a card with a null station does nothing.
            itemView.setOnClickListener {
                if (station != null) {
                    StatisticsManager.instance.trackStationPress(station, screen)
                    station.playOrOpen(isFromAudioScreen)
                }
            }

            // Disposing first keeps repeated binds of a recycled holder down to one active
            // subscription.
            uiDisposable?.dispose()
            // Events are moved to the main thread because applyTheme changes view colours.
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        applyTheme()
                    }

            updateSponsoredFeatured(station)
        }

        private fun updateSponsoredFeatured(station: Station?) {
            when {
                // The elvis operator binds tighter than the comparison, so a null station or count
                // counts as 0. Sponsored wins over featured, so a station with sponsored 1 and
                // featured 1 gets only the sponsored badge.
                station?.sponsored ?: 0 > 0 -> {
                    featured_imageView?.visibility = View.GONE
                    sponsored_layout?.visibility = View.VISIBLE
                    sponsored_layout?.setBackgroundResource(R.drawable.zn_sponsored_bg)
                    sponsored_imageView?.setImageResource(R.drawable.star_sponsored)
                    sponsored_textView?.setTextColor(Color.WHITE)
                    sponsored_textView?.text = StringsManager.instance.getString(R.string.an_sponsored)
                }
                station?.featured ?: 0 > 0 -> {
                    sponsored_layout?.visibility = View.GONE
                    featured_imageView?.visibility = View.VISIBLE
                }
                else -> {
                    sponsored_layout?.visibility = View.GONE
                    featured_imageView?.visibility = View.GONE
                }
            }
        }

        // Sets only the text colours; the badge colours are set in the sponsored branch above.
        fun applyTheme() {
            stationName.setTextColor(UIResources.instance.colorT)
            stationShows?.setTextColor(UIResources.instance.colorG)
        }

        fun clean() {
            uiDisposable?.dispose()
        }
    }


}
