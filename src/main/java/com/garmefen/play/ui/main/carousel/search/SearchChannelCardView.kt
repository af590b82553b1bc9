/*
 * A channel card for the search carousel that inflates its own layout and wraps itself in a
 * RecyclerView ViewHolder, which does all the binding and theming. Binding loads the logo, name
 * and premium label, and sets a click handler that records a statistic and posts an open-channel
 * event. It also subscribes to theme-change events and, on the favorite screen only, to the set of
 * downloaded streams to show a count. Each rebind disposes the earlier subscriptions first, and
 * clean() disposes both when the card is done.
 */
package com.garmefen.play.ui.main.carousel.search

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
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.logo
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SearchChannelCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Themable {
    init {
        // Kotlin runs init blocks and property initializers in textual order, so this inflation
        // must stay above image_holder, mask and viewHolder; otherwise their findViewById lookups
        // would return null.
        LayoutInflater.from(context).inflate(R.layout.channel_card_view, this, true)
    }
    val image_holder = this.findViewById<View>(R.id.image_holder)
    val mask = this.findViewById<View>(R.id.mask)

    /**
     * Sizes are fractions of cardSize, truncated by toInt; for cardSize 320 the image holder is
     * 200x200 and the mask is 228 wide by 177 high.
     */
    fun setSizes(cardSize: Int) {
        image_holder.layoutParams.width = (cardSize / 1.6).toInt()
        image_holder.layoutParams.height = (cardSize / 1.6).toInt()

        mask.layoutParams.width = (cardSize / 1.4).toInt()
        mask.layoutParams.height = (cardSize / 1.8).toInt()

    }

    /**
     * The holder wraps this card itself, so its lookups search the layout inflated above.
     */
    val viewHolder: ViewHolder = ViewHolder(this)

    init {
        viewHolder.applyTheme()
    }

    val TAG = "SearchChannelCardView"

    fun setChannel(channel: Channel, screen: Event.ScreenEnum) {
        viewHolder.bindChannel(channel, screen)
    }

    override fun applyTheme() {
        viewHolder.applyTheme()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val image: ImageView? = itemView.findViewById(R.id.image)
        val count_textView: TextView? = itemView.findViewById(R.id.count_textView)
        val bg: View? = itemView.findViewById(R.id.bg)
        val header: TextView? = itemView.findViewById(R.id.header)
        val mask: CardView? = itemView.findViewById(R.id.mask)
        val channelPremiumLabel:View? = itemView.findViewById(R.id.channelPremiumLabel)

        private var downloadsCountDisposable: Disposable? = null


        fun bindChannel(channel: Channel, screen: Event.ScreenEnum) {


            // The logo is only loaded when the channel has one, and the image view is then
            // required to exist.
            channel.logo?.apply {
                GlideManager.getGlide(itemView.context, this)
                        .into(image!!)
            }

            title?.apply {
              text = channel.name
            }
            channelPremiumLabel?.apply {
                visibility = if (ProfileManager.getInstance().showPremiumLabel(channel.premiumContent)) View.VISIBLE else View.GONE
            }

            itemView.setOnClickListener {
                StatisticsManager.getInstance().trackChannelPress(channel, screen)
                UIEventBus.getInstance().post(OpenChannelEvent(channel.id!!))
            }

            // Disposing first keeps a rebound card from stacking a second theme listener on the
            // event bus.
            uiDisposable?.dispose()
            uiDisposable = UIEventBus.getInstance().observeEvents(ChangeTheme::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        applyTheme()
                    }

            // The downloaded count only shows on the favorite screen; on every other screen the
            // badge is hidden.
            if (screen == Event.ScreenEnum.FAVORITE) {
                downloadsCountDisposable?.dispose()
                // A channel with null or empty streams gets no download subscription.
                if (channel.streams?.isNotEmpty() == true) {
                    downloadsCountDisposable = DownloadManager.getInstance().downloadedStreams
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ downloaded ->
                                // number of this channel's streams that are downloaded
                                var c = channel.streams!!.filter { it.id in downloaded }.size
                                // For streams a, b and c with b and c downloaded, c is 2 and the
                                // badge shows "2"; at 0 the badge is GONE.
                                count_textView?.text = "$c"
                                count_textView?.visibility = if (c == 0) View.GONE else View.VISIBLE
                            }
                                    , {})
                }
            } else {
                // INVISIBLE keeps the badge's layout space, unlike the GONE used above for a zero
                // count.
                count_textView?.visibility = View.INVISIBLE
            }
        }

        private var uiDisposable: Disposable? = null

        fun applyTheme() {
            title?.setTextColor(UIResources.getInstance()!!.colorT)
            header?.setTextColor(UIResources.getInstance()!!.colorG)
            // SRC_IN tints the badge background with colorA while keeping that drawable's shape.
            count_textView?.background?.setColorFilter(UIResources.getInstance()!!.colorA,
                    PorterDuff.Mode.SRC_IN)
            count_textView?.setTextColor(UIResources.getInstance()!!.colorT)
            val color1 = UIResources.getInstance()!!.colorB2
            // Alpha 60 out of 255 makes color2 a mostly transparent copy of colorB2, so the
            // gradient fades from solid at bottom-left to faint at top-right.
            val color2 = ColorUtils.setAlphaComponent(color1, 60)
            mask?.setCardBackgroundColor(UIResources.getInstance()!!.colorG)

            bg?.background = GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    intArrayOf(color1, color2)
            )
        }


        /**
         * Until this runs, both subscriptions stay active and keep this holder referenced from the
         * event streams.
         */
        fun clean() {
            uiDisposable?.dispose()
            downloadsCountDisposable?.dispose()
        }
    }
}
