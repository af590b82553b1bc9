/*
 * Renders one channel row, either as a channel entry or as a "no shows" card with an optional
 * medium-rectangle banner ad, and keeps its colors in step with theme changes. The nested
 * ViewHolder looks up every sub-view by id as nullable, so a layout lacking some ids still binds.
 * bindNoRecords, bindHeader and bindChannel each fill the holder for one mode. They share the
 * bindedNoRecords flag: bindNoRecords sets it and skips repeat calls, while the other binds and
 * clean clear it and destroy any banner left behind. ChannelView inflates a layout into itself and
 * wraps itself in a ViewHolder with the station shown.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdCallback
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.views.ShowImageView
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ChannelView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr), Themable {

    /**
     * showStation is read on each bindChannel call, so changing it takes effect from the next
     * bind.
     */
    class ViewHolder(itemView: View, var showStation: Boolean): RecyclerView.ViewHolder(itemView){

        private val no_shows_item: CardView? = itemView.findViewById(R.id.no_shows_item)
        private val title_textView: TextView? = itemView.findViewById(R.id.title_textView)
        private val bannerContainer: ViewGroup? = itemView.findViewById(R.id.bannerContainer)

        // normal channel
        private val header: TextView? = itemView.findViewById(R.id.header)
        private val show_imageView: ShowImageView? = itemView.findViewById(R.id.show_imageView)
        private val title: TextView? = itemView.findViewById(R.id.title)
        private val podcasts_count: TextView? = itemView.findViewById(R.id.podcasts_count)
        private val station: TextView? = itemView.findViewById(R.id.station)
        private val updated: TextView? = itemView.findViewById(R.id.updated)
        private val divider: View? = itemView.findViewById(R.id.divider)
        private val arrow: ImageView? = itemView.findViewById(R.id.arrow)

        private var uiDisposable: Disposable? = null

        private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null

        /**
         * True from bindNoRecords until the next bindHeader, bindChannel or clean; it stops
         * bindNoRecords from rebuilding its banner and tells the other binds that a banner may
         * need destroying.
         */
        @Volatile
        private var bindedNoRecords: Boolean = false

        fun bindNoRecords(){
            // Repeat calls stop here, so the banner is created and loaded once per no-records
            // bind.
            if (bindedNoRecords) return

            bindedNoRecords = true
            no_shows_item?.visibility = View.VISIBLE
            no_shows_item?.setCardBackgroundColor(UIResources.getInstance().colorB2)
            title_textView?.text = StringsManager.getInstance()
                .getString(R.string.no_shows_in_station_message)
            title_textView?.setTextColor(UIResources.getInstance().colorT)

            if (AdsManager.getInstance().hasBanner(AdConfig.PlacementEnum.PROGRAM_LIST)){

                // Destroys any banner left from an earlier bind before the reference is replaced.
                bannerAdsViewWrapper?.destroy()

                bannerAdsViewWrapper = AdsManager.getInstance().createBannerMRecView(itemView.context, AdConfig.PlacementEnum.PROGRAM_LIST)

                bannerAdsViewWrapper?.setBannerAdCallback(object :
                    BannerAdCallback {
                    override fun onBannerError(error: String) {
                        Log.v("Error",error)
                    }
                    override fun onBannerLoaded() {
                        Log.v("Loaded","")
                    }
                })
                // The container is emptied first, so only the new banner view sits in it.
                bannerContainer?.removeAllViews()
                bannerContainer?.addView(bannerAdsViewWrapper?.bannerView)
                bannerContainer?.bringToFront()
                bannerAdsViewWrapper?.loadAd()
            }
        }

        fun bindHeader(headerText: Int = R.string.an_shows){

            if (bindedNoRecords){
                bannerAdsViewWrapper?.destroy()
            }

            bindedNoRecords = false

            header?.text = StringsManager.getInstance().getString(headerText)
        }

        fun bindChannel(channel: Channel, screen: Event.ScreenEnum) {
            if (bindedNoRecords){
                bannerAdsViewWrapper?.destroy()
            }

            bindedNoRecords = false

            show_imageView?.setImageUrl(
                channel.logo?.resize(
                    0.3F
                )
            )

            show_imageView?.setIsPremium(
                ProfileManager.getInstance().showPremiumLabel(channel.premiumContent)
            )

            title?.text = channel.name

            val updatedFormatted =
                DateUtil.getLocalizedRecentDate(
                    channel.lastUpdated.toDate()
                )

            // The " • " separator is written only when a date string exists; the episode text is
            // then appended after it.
            podcasts_count?.text = if(updatedFormatted.isEmpty()) "" else " • "

            // With streamCount 1 the single-episode string is used; with 7 the count template has
            // "%@" replaced by "7".
            if(channel.streamCount != null && channel.streamCount == 1){
                podcasts_count?.append(StringsManager.getInstance().getString(R.string.an_one_episode))
            } else {
                val episode_count = StringsManager.getInstance()
                    .getString(R.string.an_episodes_count)
                    .replace("%@","${channel.streamCount}")
                podcasts_count?.append(episode_count)
            }

            updated?.text = updatedFormatted

            if(showStation) {
                station?.visibility = View.VISIBLE
                station?.text = " • ${channel.station?.name}"
            } else {
                station?.visibility = View.GONE
            }
            // The listener captures this channel and screen; rebinding the holder replaces it.
            itemView.setOnClickListener {
                StatisticsManager.getInstance().trackChannelPress(channel,screen)
                UIEventBus.getInstance().post(
                    OpenChannelEvent(channel.id!!)
                )
            }

            // The previous bind's theme subscription is disposed, so a reused holder keeps only
            // one; each ChangeTheme event then reapplies colors on the main thread.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                .observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe { applyTheme() }
        }

        /**
         * Colors are read from UIResources on each call, so whichever theme is current is used;
         * the divider takes colorG at opacity 25.
         */
        fun applyTheme() {
            title?.setTextColor(UIResources.getInstance().colorT)
            divider?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorG, 25))
            podcasts_count?.setTextColor(UIResources.getInstance().colorG)
            station?.setTextColor(UIResources.getInstance().colorG)
            arrow?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_ATOP)

            header?.setTextColor(UIResources.getInstance().colorG)
            updated?.setTextColor(UIResources.getInstance().colorA)
        }

        /**
         * Releases what the binds created: the theme subscription, the banner and the banner
         * container's children; ChannelsListView calls this before removing a card.
         */
        fun clean(){
            bindedNoRecords = false
            uiDisposable?.dispose()
            bannerAdsViewWrapper?.destroy()
            bannerContainer?.removeAllViews()
        }
    }

    val viewHolder: ViewHolder
    val TAG = ChannelView::class.java.simpleName

    init {
        // With attachToRoot true the layout's children are added to this view, so the ViewHolder
        // built on this finds them by id.
        LayoutInflater.from(context).inflate(R.layout.station_channels_list_entry, this, true)
        viewHolder = ChannelView.ViewHolder(this, true)
        // Colors are set once here; later changes arrive through applyTheme or the subscription
        // made in bindChannel.
        viewHolder!!.applyTheme()
    }

    fun setChannel(channel: Channel, screen: Event.ScreenEnum) {
        viewHolder!!.bindChannel(channel, screen)
    }

    override fun applyTheme() {
        viewHolder!!.applyTheme()
    }
}
