/*
 * A section that shows at most the first two streams from the content fragment's new-episodes
 * observable, under a "recently updated" header. A click on the header posts OpenPodcastsEvent(0)
 * on the UI event bus. initialize stores the fragment, sets the header, runs the base init and
 * then subscribes. If the observable emits an empty list, the whole section is hidden. clean
 * disposes of the subscription.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garmefen.play.R
import com.garmefen.play.Profiler
import com.garmefen.play.data.bus.OpenPodcastsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class NewRecentlyUpdatedEpisodesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NewPodcastsListView(context, attrs , defStyle), Themable {

    private var subscription: Disposable? = null
    private var contentFragment: ContentFragment? = null

    /**
     * init() runs before load() so that the adapter already exists when the first emission is
     * delivered to setStreams.
     */
    fun initialize(contentFragment: ContentFragment) {
        this.contentFragment = contentFragment
        Profiler.getInstance().start(TAG + ":initialize")
        // The callback is non-null, so the arrow stays visible. Passing false for showLive hides
        // the live icon.
        setHeader(StringsManager.getInstance().getString(R.string.an_recently_updated), false) {
            UIEventBus.getInstance().post(OpenPodcastsEvent(0))
        }
        init()
        load()
        // With the RecyclerView disabled and nested scrolling turned off, the short list does not
        // scroll on its own inside the parent.
        recyclerView.isEnabled = false
        recyclerView.isNestedScrollingEnabled = false
        Profiler.getInstance().end(TAG + ":initialize")
    }

    private fun load() {
        // Disposing of the old subscription first means that calling load again never leaves two
        // subscriptions active.
        subscription?.dispose()
        // If contentFragment or its observable is null, the safe-call chain leaves subscription
        // null and nothing is ever rendered.
        subscription = contentFragment?.newEpisodesObservable?.observeOn(
            AndroidSchedulers.mainThread())?.subscribe({ streams ->
            if (streams.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // For example, an emission of 5 streams shows only the first 2. A list with one
                // item shows that single item.
                setStreams(streams.take(2))
            }
        }, { throwable ->
            throwable.printStackTrace()
        })
    }

    /**
     * This stops further updates but leaves the current items and visibility as they are.
     */
    fun clean() {
        subscription?.dispose()
    }
}
