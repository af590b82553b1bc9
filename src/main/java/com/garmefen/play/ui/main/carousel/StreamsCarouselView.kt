/*
 * Supplies stream cards to a carousel through the base carousel's sizing and view-creation hooks.
 * Width comes from the column count, with a default when none is set, and height is a fixed
 * fraction of that width. Each Stream picks one of three card types from its video and live flags.
 */
package com.garmefen.play.ui.main.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.ui.main.home.LiveStreamEntry
import com.garmefen.play.ui.main.home.PodcastEntry
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable

class StreamsCarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCarouselView<Stream>(context, attrs, defStyleAttr), Themable {
    override fun computeCardWidth(): Int {
        // With no columns set, 1.4 is passed to the helper; with 2 columns, 2.0 is passed.
        return Utils.computeCardWidthWithMargin(
            columns?.toDouble() ?: 1.4,
            context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        )
    }

    override fun computeCardHeight(): Int {
        // Width is computed again on each call and scaled by 0.73, so a width of 400 gives a
        // height of 292 after truncation.
        return (computeCardWidth().toFloat() * 0.73).toInt()
    }

    override fun generateView(data: Stream): View {
        // The video check runs first, so a live video still gets a VideoStreamEntry; only
        // non-video streams are split into live or podcast cards.
        return if (Utils.isVideo(data)) {
            val card = VideoStreamEntry(context)
            card.setStream(data, true)
            card
        } else if (data.live) {
            val card = LiveStreamEntry(context)
            card.setStream(data)
            card
        } else {
            val card = PodcastEntry(context)
            card.setStream(data)
            card
        }
    }
}
