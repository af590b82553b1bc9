/*
 * Shows one favorite channel as a card. The view inflates its layout into itself and wraps itself
 * in a RecyclerView.ViewHolder, so the same binding code serves both a standalone card and an
 * adapter row. Binding loads the scaled logo and toggles the premium label. It wires a click that
 * records statistics and posts an open-channel event. It also opens event-bus subscriptions: one
 * that reapplies the theme on ChangeTheme and, on the favorites screen, one that counts downloaded
 * streams for the badge, while clean disposes both.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class FavoriteChannelCardView: ConstraintLayout, Themable {
    
    val TAG = "FavoriteChannelCardView"
    /**
     * Created in init after inflation, so its view lookups find the inflated children; setChannel
     * and applyTheme both delegate to it.
     */
    val viewHolder: ViewHolder
    
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    
    init {
        LayoutInflater.from(context).inflate(R.layout.favorite_channel_card_view, this, true)
        viewHolder = ViewHolder(this)
        // Colours the badge before any bind, so the card looks themed even before a ChangeTheme
        // event arrives.
        viewHolder.applyTheme()
    }
    
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        private var image: ImageView? = null
        
        private var count_textView: TextView? = null
        private var channelPremiumLabel: View? = null
        
        private var uiDisposable: Disposable? = null
        private var downloadsCountDisposable: Disposable? = null
        
        init {
            image = itemView.findViewById(R.id.image)
            channelPremiumLabel = itemView.findViewById(R.id.channelPremiumLabel)
            count_textView = itemView.findViewById(R.id.count_textView)
        }
        
        fun bindChannel(channel: Channel, screen: ScreenEnum) {
            channel.logo?.let {
                // Requests the logo at 0.3 of its size through resize; the !! throws if the layout
                // has no R.id.image.
                GlideManager.getGlide(itemView.getContext(), it.resize(0.3F)).into(image!!)
            }
            channelPremiumLabel?.visibility = if (ProfileManager.getInstance().showPremiumLabel(channel.premiumContent)) View.VISIBLE else View.GONE
            
            itemView.setOnClickListener {
                StatisticsManager.getInstance().trackChannelPress(channel, screen)
                // The channel id is read at click time, and the !! throws if the channel has no
                // id.
                UIEventBus.getInstance().post(OpenChannelEvent(channel.id!!))
            }
            
            // Disposing first keeps a single theme subscription per holder when it is rebound to
            // another channel.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t -> this.applyTheme() }
            
            
            // Only the favorites screen shows the badge. On other screens it is INVISIBLE and
            // keeps its space, while on favorites with no streams it is GONE.
            if(screen == ScreenEnum.FAVORITE) {
                downloadsCountDisposable?.dispose()
                val streams = channel.streams
                if(streams != null && streams.size > 0) {
                    // Badge shows how many of the channel's streams are downloaded
                    downloadsCountDisposable = DownloadManager.getInstance().downloadedStreams
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { downloadStreams ->
                                val filter = channel.streams!!.filter { stream -> downloadStreams.contains(stream.id) }
                                // Example: streams with ids a, b and c against a downloaded set of
                                // a and c give 2 on the badge; no match hides it.
                                val downloadedStationsSize = filter.size
                                count_textView?.setText(downloadedStationsSize.toString())
                                count_textView?.visibility = if (downloadedStationsSize == 0) View.GONE else View.VISIBLE
                            }, Consumer { t -> })
                } else {
                    count_textView?.visibility = View.GONE
                }
            } else {
                downloadsCountDisposable?.dispose()
                count_textView?.visibility = View.INVISIBLE
            }
        }
        
        fun applyTheme() {
            // SRC_IN tints the badge background with colorA while keeping the drawable's own shape
            // and transparency.
            count_textView?.background?.setColorFilter(UIResources.getInstance().colorA, PorterDuff.Mode.SRC_IN)
            count_textView?.setTextColor(UIResources.getInstance().colorT)
            val alphaB1 = ColorUtils.setAlphaComponent(UIResources.getInstance().colorB2, 60)
        }
        
        fun clean() {
            // Ends both subscriptions, so a discarded card no longer reacts to bus events.
            uiDisposable?.dispose()
            downloadsCountDisposable?.dispose()
        }
    }
    
    fun setChannel(channel: Channel, screen: ScreenEnum) {
        viewHolder.bindChannel(channel, screen)
    }
    
    override fun applyTheme() {
        viewHolder.applyTheme()
    }
}
