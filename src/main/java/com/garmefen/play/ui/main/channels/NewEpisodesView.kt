/*
 * Shows a podcasts-list section with at most the first two new episodes from the fragment's
 * observable, and hides the section when that list is empty. initialize must run first, because
 * load reads the fragment it stores. clean disposes the subscription.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.OpenPodcastsEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewEpisodesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NewPodcastsListView(context, attrs, defStyleAttr), Themable{
    private var contentFragment: ContentFragment? = null

    fun initialize(contentFragment: ContentFragment) {
        this.contentFragment = contentFragment
        Profiler.instance.start("$TAG:initialize")
        // A tap on the header posts OpenPodcastsEvent(0) to the UI bus.
        this.setHeader(StringsManager.instance.getString(R.string.an_new_episodes), false, callback = {
            UIEventBus.instance.post(OpenPodcastsEvent(0))
        })
        this.init()

        load()
        recyclerView?.isEnabled = false
        // Lets the enclosing scrolling container handle scroll gestures instead of this list.
        recyclerView.isNestedScrollingEnabled = false
        Profiler.instance.end("$TAG:initialize")
    }

    private var subscription: Disposable? = null

    private fun load() {
        // Disposing first means repeated loads never leave two subscriptions updating the view.
        subscription?.dispose()
        // If the fragment or its observable is null, the subscription becomes null and nothing is
        // shown.
        subscription = contentFragment?.newEpisodesObservable
                                        ?.observeOn(AndroidSchedulers.mainThread())
                                        ?.subscribe({
                                            if(it.isEmpty()) {
                                                visibility = View.GONE
                                            } else {
                                                visibility = View.VISIBLE
                                                // For example, five emitted episodes show only the
                                                // first two.
                                                setStreams(it.take(2))
                                            }
                                        }, {
                                            // Errors are only printed, and the view keeps its
                                            // current visibility and items.
                                            it.printStackTrace()
                                        })

    }

    fun clean() {
        subscription?.dispose()
    }

}
