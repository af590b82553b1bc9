/*
 * Supplies station cards to a carousel by filling in the base carousel's sizing and view-creation
 * hooks. Card width follows a column count when one is set, otherwise the carousel layout, while
 * height is left to each card's content. Each Station is turned into its own StationsCardView.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.Themable

class StationsCarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCarouselView<Station>(context, attrs, defStyleAttr), Themable {
    /**
     * Checks run in order, so a set columns value wins even when the layout is GRID, and only a
     * carousel with neither falls through to the fixed 2.66 case, which uses the width helper that
     * takes no margin.
     */
    override fun computeCardWidth(): Int {
        // if we have a columns, return as if its a grid of columns...
        return if (columns != null) {
            // The column count is scaled by 1.1 before it reaches the helper, so for example 3
            // columns is passed as 3.3.
            Utils.computeCardWidthWithMargin(
                columns!!.toDouble() * 1.1,
                context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            )
        } else if (layout == Carousel.LayoutEnum.GRID) {
            Utils.computeCardWidthWithMargin(
                3.0,
                context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            )
        } else {
            Utils.computeCardWidth(2.66)
        }
    }

    /**
     * WRAP_CONTENT lets each card's own content set its height.
     */
    override fun computeCardHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun generateView(data: Station): View {
        val card = StationsCardView(context)
        // screen is force-unwrapped here, so it must be set before any view is generated or this
        // throws.
        card.setStation(data, screen!!, isFromAudioScreen)
        return card
    }
}
