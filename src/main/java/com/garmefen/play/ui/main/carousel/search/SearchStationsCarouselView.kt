/*
 * Fills a carousel with search-result station cards, building one SearchStationsCardView per
 * station and sizing each card from the column setting or the carousel layout.
 */
package com.garmefen.play.ui.main.carousel.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Station
import com.garmefen.play.ui.main.carousel.BaseCarouselView
import com.garmefen.play.ui.views.Themable

class SearchStationsCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseCarouselView<Station>(context, attrs, defStyleAttr), Themable {

    override fun generateView(data: Station): View {
        val view = SearchStationsCardView(context, null)
        // screen must be set before cards are generated, or the !! throws.
        view.setStation(data, screen!!, isFromAudioScreen)
        return view
    }

    override fun computeCardWidth(): Int {
        // Columns null with GRID uses 3.0 plus double margin; null with another layout uses 2.66
        // without margin; columns 2 gives 2.2 plus double margin.
        return if (columns == null) {
            if (layout == Carousel.LayoutEnum.GRID) {
                Utils.computeCardWidthWithMargin(
                    3.0,
                    context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
                )
            } else {
                Utils.computeCardWidth(2.66)
            }
        } else {
            Utils.computeCardWidthWithMargin(
                columns!! * 1.1,
                context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            )
        }
    }

    /**
     * Height wraps content, so each card's height follows its text.
     */
    override fun computeCardHeight() = RecyclerView.LayoutParams.WRAP_CONTENT
}
