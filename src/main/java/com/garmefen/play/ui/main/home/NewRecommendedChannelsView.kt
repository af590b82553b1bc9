/*
 * Home section listing recommended podcasts for the user's country, built on NewChannelsListView.
 * initialize puts the country name into the localized header template, makes a header tap post
 * OpenPodcastsEvent(2), and calls init. setChannels hides the section while the list is empty.
 * Card width and item spacing are overridden for this section.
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
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.v2.V2SectionName
import com.garmefen.play.ui.main.channels.NewChannelsListView
import com.garmefen.play.ui.main.explore.GridSpacingItemDecoration
import com.garmefen.play.ui.main.explore.SpaceItemDecoration
import com.garmefen.play.ui.views.Themable

open class NewRecommendedChannelsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NewChannelsListView(context, attrs, defStyleAttr), Themable {

    fun initialize() {
        Profiler.instance.start("$TAG:initialize")
        // No known country gives an empty name instead of a null in the replace calls.
        val countryName = ProfileManager.instance.countryName ?: ""
        // Three placeholder forms are replaced, so a template written with %@, %1$s or %s gets the
        // country name.
        setHeader(
            StringsManager.instance.getString(R.string.an_top_podcasts_in_country)
                .replace("%@", countryName)
                .replace("%1\$s", countryName)
                .replace("%s", countryName), V2SectionName.RECOMMENDED_SHOWS.value
        ) {
            UIEventBus.instance.post(OpenPodcastsEvent(2))
        }
        init(1, Event.ScreenEnum.FAVORITE, true)
        Profiler.instance.end("$TAG:initialize")
    }

    override fun setChannels(channels: List<Channel>) {
        super.setChannels(channels)
        // Visibility is recomputed on every call, so an empty list takes no space and a later
        // non-empty list shows the section again.
        if (channels.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    override fun getChannelViewWidth(): Int {
        return Utils.computeCardWidthWithMargin(2.1, Utils.convertDpToPixel(12))
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // Under two columns, the spacing is 8, 16, 8 and 0 dp converted to pixels; two or more
        // columns use grid spacing of 16 dp with the flag set to true.
        return if (columns < 2) {
            SpaceItemDecoration(
                Utils.convertDpToPixel(8),
                Utils.convertDpToPixel(16), Utils.convertDpToPixel(8), 0
            )
        } else {
            GridSpacingItemDecoration(
                columns,
                Utils.convertDpToPixel(16), true
            )
        }
    }
}
