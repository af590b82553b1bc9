/*
 * Shows a row of favorite podcast channels built on NewChannelsListView. initialize asks
 * ChannelsManager to refresh favorites, sets a header whose tap posts OpenPodcastsEvent(1), and
 * then calls the inherited init. Each time a channel list is set, the row hides itself if the list
 * is empty. The class also supplies the card width and the spacing decoration that the parent
 * uses.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.OpenPodcastsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2SectionName
import com.garmefen.play.ui.main.channels.NewChannelsListView
import com.garmefen.play.ui.main.explore.GridSpacingItemDecoration
import com.garmefen.play.ui.main.explore.SpaceItemDecoration
import com.garmefen.play.ui.views.Themable

open class FavoriteChannelsView : NewChannelsListView, Themable {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    fun initialize() {
        Profiler.instance.start("$TAG:initialize")

        // The refresh is requested before the header and init are set up, and nothing here waits
        // for its result.
        ChannelsManager.instance.refreshFavorites()

        setHeader(StringsManager.instance.getString(R.string.an_favorite_podcasts), V2SectionName.FAVORITE_SHOWS.value) {
            UIEventBus.instance.post(OpenPodcastsEvent(1))
        }
        init(1, Event.ScreenEnum.FAVORITE, true)

        Profiler.instance.end("$TAG:initialize")
    }

    /**
     * The parent handles the list first; visibility then follows it, so an empty list hides the
     * row and any other list shows it.
     */
    override fun setChannels(channels: List<Channel>) {
        super.setChannels(channels)

        visibility = if (channels.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The card width comes from Utils with a factor of 2.2 and a 12 dp margin converted to pixels.
     */
    override fun getChannelViewWidth(): Int {
        return Utils.computeCardWidthWithMargin(2.2, Utils.convertDpToPixel(12))
    }

    /**
     * columns is inherited. With fewer than two columns, a SpaceItemDecoration with 16 dp in its
     * first two arguments is used; with two or more, a grid decoration spans that many columns
     * with 16 dp spacing.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        if (columns < 2) {
            return SpaceItemDecoration(
                Utils.convertDpToPixel(16),
                Utils.convertDpToPixel(16),
                Utils.convertDpToPixel(0),
                0
            )
        } else {
            return GridSpacingItemDecoration(columns, Utils.convertDpToPixel(16), true)
        }
    }
}
