/*
 * Shows one station as a card with its logo and a sponsored or featured badge. Tapping the card
 * either starts the station's live stream or opens the station. The card inflates its layout into
 * itself and wraps itself in a ViewHolder, so the holder's code drives it. setStation binds a
 * station, applyTheme recolours the card, and clean ends the theme subscription that each bind
 * starts. Call clean when the card is no longer used, because until then the event bus
 * subscription stays active.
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
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.liveStream
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FavoriteStationsCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), Themable {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views looked up as nullable may be missing from the layout, and the holder then skips
         * them. The logo is typed non-null, so the layout must contain it.
         */
        private val stationShows: TextView? = itemView.findViewById(R.id.stationShows)
        private val logo: ImageView = itemView.findViewById(R.id.logo)

        private val featured_imageView: ImageView? = itemView.findViewById(R.id.featured_imageView)

        //sponsored
        private val sponsored_layout: View? = itemView.findViewById(R.id.sponsored_layout)
        private val sponsored_imageView: ImageView? = itemView.findViewById(R.id.sponsored_imageView)
        private val sponsored_textView: TextView? = itemView.findViewById(R.id.sponsored_textView)

        private var uiDisposable: Disposable? = null

        fun binStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean) {

            // The logo is loaded only when a URL is present, so a station without one leaves the
            // image that is already shown.
            if (station?.logoImageUrl != null) {
                GlideManager.getGlide(itemView.context, station.logoImageUrl).circleCrop().into(logo)
            }
            // Hides stationShows for any non-null station. A null station leaves its visibility
            // unchanged.
            station?.let {
                stationShows?.visibility = View.GONE
            }


            // The listener captures this bind's station. For a null station a tap does nothing.
            itemView.setOnClickListener {
                station?.let {
                    val liveStream = it.liveStream
                    val station_liveStreamId = liveStream?.id
                    val currentStreamId = PlayerManager.instance.currentStream?.id
                    val isCurrentStream = station_liveStreamId == currentStreamId


                    StatisticsManager.instance.trackStationPress(it, screen)

                    // Plays when a live stream exists and either it is not the current stream or
                    // it is current but paused. A station whose stream is current and playing, or
                    // a station with no live stream, opens the station instead.
                    if (liveStream != null && (isCurrentStream && !PlayerManager.instance.isPlaying || !isCurrentStream)) {
                        UIEventBus.instance.post(PlayStreamEvent(liveStream.id!!))
                    } else {
                        UIEventBus.instance.post(OpenStationEvent(it.id!!, isFromAudioScreen))
                    }
                }

            }


            // Each bind replaces the previous theme subscription, which stays active until clean is
            // called. It observes on the main thread because applyTheme changes views.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance
                .observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applyTheme()
                }

            //sponsored
            updateSponsoredFeatured(station)
        }

        private fun updateSponsoredFeatured(station: Station?) {
            // A null station or a missing value counts as 0.
            val sponsored = station?.sponsored ?: 0
            // Sponsored takes precedence: a station with both sponsored and featured above 0 shows
            // only the sponsored badge.
            if (sponsored > 0) {
                featured_imageView?.visibility = View.GONE
                sponsored_layout?.visibility = View.VISIBLE

                sponsored_layout?.setBackgroundResource(R.drawable.zn_sponsored_bg)
                sponsored_imageView?.setImageResource(R.drawable.star_sponsored)
                sponsored_textView?.setTextColor(Color.WHITE)
                sponsored_textView?.text = StringsManager.instance.getString(R.string.an_sponsored)

            } else {
                val featured = station?.featured ?: 0
                if (featured > 0) {
                    sponsored_layout?.visibility = View.GONE
                    featured_imageView?.visibility = View.VISIBLE
                } else {
                    //clean
                    sponsored_layout?.visibility = View.GONE
                    featured_imageView?.visibility = View.GONE
                }
            }
        }

        fun applyTheme() {
            stationShows?.setTextColor(UIResources.instance.colorG)
        }

        fun clean() {
            uiDisposable?.dispose()
        }

    }

    val viewHolder: ViewHolder


    init {
        LayoutInflater.from(context).inflate(
            R.layout.favorite_item_station, this,
            true
        )

        // The card itself serves as the item view, which works because the inflate call above
        // attached the layout's views as its children.
        this.viewHolder = ViewHolder(this)
        // Sets the initial text colour before any ChangeTheme event arrives.
        viewHolder.applyTheme()
    }


    fun setStation(station: Station?, screen: Event.ScreenEnum, isFromAudioScreen: Boolean = true) {
        viewHolder.binStation(station,screen,isFromAudioScreen)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    /**
     * Disposes the subscription from the last setStation. A later setStation starts a new one.
     */
    fun clean() {
        viewHolder.clean()
    }

}
