/*
 * A carousel of search channel cards that supplies BaseCarouselView with card sizes and builds
 * each card from a Channel. The card width comes from the column count, and each card is themed
 * and bound to the current screen when it is generated.
 */
package com.garmefen.play.ui.main.carousel.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.carousel.BaseCarouselView
import com.garmefen.play.ui.views.Themable

class SearchChannelsCarouselView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCarouselView<Channel>(context, attrs, defStyleAttr), Themable {

    override fun computeCardHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun computeCardWidth(): Int {
        // With columns null the divisor is 3.0 × 1.1 = 3.3.
        return Utils.computeCardWidthWithMargin((columns?.toDouble()?:3.0) * 1.1, context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
    }

    override fun generateView(data: Channel): View {
        val card = SearchChannelCardView(context)
        card.setSizes(computeCardWidth())
        card.applyTheme()
        // screen must be set before any card is generated, or this throws.
        card.setChannel(data, screen!!)
        return card
    }

}
