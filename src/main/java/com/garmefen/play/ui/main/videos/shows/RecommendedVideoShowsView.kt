/*
 * Shows a vertical list with one VideoShowsChannelView for each recommended video channel.
 * initialize stores the fragment, subscribes to the fragment's recommended video shows stream,
 * then asks ChannelsManager to refresh recommended VIDEO channels. Each emission replaces
 * recChannels and rebuilds the children through renderUi. Errors from the stream are only logged.
 * clean drops the fragment and the channels, disposes the subscription and cleans each child, so
 * the view stays empty until initialize is called again.
 */
package com.garmefen.play.ui.main.videos.shows

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.garmefen.play.Profiler
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedVideoShowsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        LinearLayout(context, attrs, defStyleAttr), Themable {
    /**
     * Used as the log tag and as the prefix for Profiler keys.
     */
    val TAG = javaClass.simpleName

    private var fragment: ContentFragment? = null
    private var recChannels: List<Channel>? = null
    private var subscription: Disposable? = null

    init {
        orientation = VERTICAL
        // No children exist yet at this point, so only the background color is set.
        applyTheme()
    }

    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment
        // The subscription is set up before the refresh request below is issued.
        subscription = fragment.recommendedVideoShowsObservable?.subscribe({ channels ->
            recChannels = channels
            renderUi()
        },{throwable ->
            Log.e(TAG, "Failed to initialize", throwable)
        })
        ChannelsManager.getInstance().refreshRecommended(com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO.toString())
        Profiler.getInstance().end("$TAG:initialize")
    }

    fun renderUi() {
        Profiler.getInstance().start("$TAG:renderUi")
        setChannels(recChannels, Event.ScreenEnum.RECOMMENDED)
        Profiler.getInstance().end("$TAG:renderUi")
    }

    private fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum?) {
        // Rebuilds for every non-null list. A null list leaves
        // the current views in place.
        if (channels == null) {
            return
        }

        removeAndCleanChildren()
        // setup the new channel views
        for (channel in channels) {
            val channelView = VideoShowsChannelView(context)
            // Both channel.id and fragment must be non-null. Once clean() has cleared fragment,
            // rebuilding with a non-empty list throws here.
            channelView.initialize(channel.id!!, fragment!!)
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            addView(channelView, params)
        }
    }

    /**
     * Each VideoShowsChannelView is cleaned before removal. Other child types are only removed.
     */
    private fun removeAndCleanChildren() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is VideoShowsChannelView) {
                child.clean()
            }
        }
        removeAllViews()
    }

    override fun applyTheme() {
        setBackgroundColor(UIResources.getInstance().colorB1)
        // This applies the theme to all themable children
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                child.applyTheme()
            }
        }
    }

    /**
     * Because recChannels becomes null, a later renderUi keeps the now-empty list.
     */
    fun clean() {
        recChannels = null
        fragment = null
        subscription?.dispose()
        subscription = null
        removeAndCleanChildren()
    }
}
