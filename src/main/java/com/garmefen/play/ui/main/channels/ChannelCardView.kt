/*
 * Shows one channel as a list card: the layout is inflated into this ConstraintLayout, and a
 * nested RecyclerView.ViewHolder finds its child views, binds a Channel's logo, name, premium
 * label and click action, and colours them from UIResources. Binding subscribes to theme-change
 * events on the UI event bus. On the favourites screen it also subscribes to the downloaded stream
 * ids to show a count. Each bind disposes the earlier subscriptions before making new ones, and
 * clean() disposes whichever are still held.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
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
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.resize
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ChannelCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr), Themable {
    val TAG: String = ChannelCardView::class.java.simpleName
    val viewHolder: ViewHolder

    init {
        LayoutInflater.from(context).inflate(R.layout.channel_card_view, this, true)
        // The holder wraps this view itself, so it must be built after inflation for its
        // findViewById lookups to find the children.
        viewHolder = ViewHolder(this)
        viewHolder.applyTheme()
    }

    /**
     * Sizes derive from one value and are truncated by toInt(): cardSize 320 gives a 200x200 image
     * holder and a 228x177 mask.
     */
    fun setSizes(cardSize: Int) {
        val image_holder = findViewById<View>(R.id.image_holder)
        val maskView = findViewById<View>(R.id.mask)
        image_holder.layoutParams.width = (cardSize / 1.6).toInt()
        image_holder.layoutParams.height = (cardSize / 1.6).toInt()
        maskView.layoutParams.width = (cardSize / 1.4).toInt()
        maskView.layoutParams.height = (cardSize / 1.8).toInt()
    }

    fun setChannel(channel: Channel, screen: Event.ScreenEnum) {
        viewHolder.bindChannel(channel, screen)
    }

    /**
     * Themable entry point; recolouring is delegated to the holder, which also does it on bus
     * theme events.
     */
    override fun applyTheme() {
        viewHolder.applyTheme()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var image: ImageView? = null
        private var title: TextView? = null
        private var channelPremiumLabel: View? = null
        var count_textView: TextView? = null
        private var header: TextView? = null
        private var mask: CardView? = null
        private var bg: View? = null
        private var uiDisposable: Disposable? = null
        private var downloadsCountDisposable: Disposable? = null

        init {
            image = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.title)
            channelPremiumLabel = itemView.findViewById(R.id.channelPremiumLabel)
            count_textView = itemView.findViewById(R.id.count_textView)
            header = itemView.findViewById(R.id.header)
            mask = itemView.findViewById(R.id.mask)
            bg = itemView.findViewById(R.id.bg)
        }

        /**
         * Called again for recycled cards, so every view state and subscription is reset or
         * replaced here.
         */
        fun bindChannel(channel: Channel, screen: Event.ScreenEnum) {
            //Channel image
            val imageUrl = channel.logo
            if (imageUrl != null) {
                val httpUrl = imageUrl.resize(0.3f)
                GlideManager.getGlide(itemView.context, httpUrl)
                    .into(image!!)
            }

            //Channel title
            title?.text = channel.name

            //Channel premium label
            channelPremiumLabel?.visibility = if (ProfileManager.instance.showPremiumLabel(
                    channel.premiumContent)) VISIBLE else GONE

            //Channel click
            itemView.setOnClickListener {
                // The listener captures this channel and screen; channel.id!! throws at click time
                // if the id is null.
                StatisticsManager.instance.trackChannelPress(channel, screen)
                UIEventBus.instance.post(OpenChannelEvent(channel.id!!))
            }
            // Disposing first keeps a rebound holder from collecting one theme listener per bind.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { changeTheme: ChangeTheme? -> applyTheme() }

            //streams count
            if (screen === Event.ScreenEnum.FAVORITE) {
                // Disposed before the stream check, so a channel with no streams stops the
                // previous channel's count updates.
                downloadsCountDisposable?.dispose()
                val streams = channel.streams
                if (streams != null && !streams.isEmpty()) {
                    downloadsCountDisposable = DownloadManager.instance.downloadedStreams
                        .observeOn(
                            AndroidSchedulers.mainThread()
                        )
                        .subscribe({ ids: List<String>? ->
                            val filter = channel.streams!!.filter { stream: Stream -> ids!!.contains(stream.id) }
                            // Counts only this channel's streams whose id is downloaded: streams
                            // a, b, c with ids [b, c, x] show 2.
                            val size = filter.size
                            count_textView?.text = size.toString()
                            // A zero count hides the badge and frees its space.
                            count_textView?.visibility = if (size == 0) GONE else VISIBLE
                        }) { }
                }
            } else {
                // INVISIBLE rather than GONE keeps the badge's space on non-favourite screens.
                count_textView?.visibility = INVISIBLE
            }
        }

        fun applyTheme() {
            title?.setTextColor(UIResources.instance.colorT)
            header?.setTextColor(UIResources.instance.colorG)
            count_textView?.background
                ?.setColorFilter(UIResources.instance.colorA, PorterDuff.Mode.SRC_IN)
            count_textView?.setTextColor(UIResources.instance.colorT)
            val colorB = UIResources.instance.colorB2
            // Alpha 60 of 255 makes the gradient run from opaque colorB2 at bottom-left to a faint
            // version at top-right.
            val colorBContrast = ColorUtils.setAlphaComponent(colorB, 60)
            mask?.setCardBackgroundColor(UIResources.instance.colorG)
            bg?.background = GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                intArrayOf(colorB, colorBContrast))
        }

        /**
         * Disposes both subscriptions so the event bus and download stream stop updating this
         * holder's views.
         */
        fun clean() {
            if (uiDisposable != null) {
                uiDisposable!!.dispose()
            }
            if (downloadsCountDisposable != null) {
                downloadsCountDisposable!!.dispose()
            }
        }
    }
}
