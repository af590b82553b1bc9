/*
 * Shows channels as a carousel: the base class builds the row, and this subclass makes one themed
 * ChannelCardView per channel. Card width goes through Utils.computeCardWidthWithMargin, so four
 * columns pass 4.4 and a null count passes 3.3.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet

import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.ui.main.channels.ChannelCardView
import com.garmefen.play.ui.views.Themable

class ChannelsCarouselView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseCarouselView<Channel>(context, attrs, defStyleAttr), Themable {
    // region BaseCarouselView
    override fun computeCardWidth(): Int {
        // 3 columns by default, scaled by 1.1
        return Utils.computeCardWidthWithMargin((columns?.toDouble() ?: 3.toDouble()) * 1.1,
                context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
    }

    /**
     * WRAP_CONTENT lets each card choose its own height.
     */
    override fun computeCardHeight(): Int {
        return LayoutParams.WRAP_CONTENT
    }

    /**
     * The card gets the same width as its layout params; screen!! relies on initialize setting
     * screen before renderUi calls this.
     */
    override fun generateView(data: Channel) = ChannelCardView(context).also { channelCardView ->
        channelCardView.setSizes(computeCardWidth())
        channelCardView.applyTheme()
        channelCardView.setChannel(data, screen!!)
    }
}
