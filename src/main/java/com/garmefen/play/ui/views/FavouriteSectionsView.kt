/*
 * Hosts the favorite stations and favorite channels views and feeds them from observables on a
 * ContentFragment. initialize(ContentFragment) subscribes to stations, to channels and to a
 * combined recent-streams flag. Each emission caches the value, passes any list to its child view
 * and calls renderUi. clean() disposes the three subscriptions and drops the fragment. initialize
 * overwrites the subscription fields, so clean() has to come before a second initialize or earlier
 * subscriptions stay live. showFavoriteEmpty reads the cached lists and the flag.
 */
package com.garmefen.play.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.FavoriteChannelsView
import com.garmefen.play.ui.main.home.FavoriteStationsView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class FavouriteSectionsView : LinearLayout, Themable {

    private var fragment: ContentFragment? = null
    /**
     * Used as the log tag and as the prefix of profiler keys.
     */
    val TAG = javaClass.simpleName
    private var stationSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null
    private var streamsSubscription: Disposable? = null

    private var favoriteStations: FavoriteStationsView? = null
    private var favoriteChannels: FavoriteChannelsView? = null

    private var favStations: List<Station>? = listOf<Station>()
    private var favChannels: List<Channel>? = listOf<Channel>()
    /**
     * True when either the recent live streams or the recent podcasts collection is non-empty.
     */
    private var activeLiveStreams = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    override fun applyTheme() {
        // Theme changes are only forwarded to the two child views.
        favoriteChannels?.applyTheme()
        favoriteStations?.applyTheme()
    }

    private fun initialize(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.favorite_section_view, this, true)
        favoriteStations = findViewById(R.id.favoriteStations)
        favoriteChannels = findViewById(R.id.favoriteChannels)

    }

    fun clean() {
        // Releasing the fragment reference and the subscriptions lets this view outlive the
        // fragment without holding it.
        this.fragment = null
        stationSubscription?.dispose()
        stationSubscription = null
        channelSubscription?.dispose()
        channelSubscription = null
        streamsSubscription?.dispose()
        streamsSubscription = null
    }

    fun initialize(contentFragment: ContentFragment) {
        // Any exception during setup is printed and swallowed, and the profiler span is ended
        // after the catch either way.
        try {
            Profiler.getInstance().start("$TAG:initialize")
            this.fragment = contentFragment
            favoriteStations?.initialize()
            favoriteChannels?.initialize()

            // If the fragment or its observable is null, the field stays null. No scheduler is
            // given, so emissions are handled on the observable's own thread.
            stationSubscription = this.fragment?.favoriteStationsObservable?.subscribe(
                    { stations ->
                        favStations = stations
                        favoriteStations?.setStations(favStations!!)
                        renderUi()
                    }) { throwable -> Log.d(TAG, "failed to load favorite stations") }
            // Bursts of channel lists within one second collapse to the last one, delivered on the
            // main thread.
            channelSubscription = this.fragment?.favoriteChannelsObservable?.debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())?.subscribe(
                    { channels ->
                        favChannels = channels
                        favoriteChannels?.setChannels(favChannels!!)
                        renderUi()
                    }) { Log.d(TAG, "failed to load favorite channels") }


            // combineLatest emits only after both sources have emitted once, then on each later
            // emission. For example, live [] with podcasts [p] gives true.
            streamsSubscription = Observable.combineLatest(contentFragment.recentLiveStreamsObservable, contentFragment.recentPodcastsObservable,
                    { liveStream: Collection<*>, podcasts: Collection<*> -> liveStream.isNotEmpty() || podcasts.isNotEmpty() }
            ).subscribe({
                activeLiveStreams = it
                renderUi()
            }) { throwable -> Log.e(TAG, "Failed to initialize recent streams....", throwable) }


        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        Profiler.getInstance().end("$TAG:initialize")
    }


    /**
     * Called after each update from the three subscriptions. It records a profiler span keyed with
     * TAG.
     */
    fun renderUi() {
        Profiler.getInstance().start("$TAG:renderUi")

        Profiler.getInstance().end("$TAG:renderUi")
    }

    /**
     * Locks on this view instance.
     */
    @Synchronized
    fun showFavoriteEmpty(): Boolean {
        // A null or non-empty station list gives false, and the same holds for channels. Only when
        // both lists are empty is activeLiveStreams returned: stations [], channels [], flag true
        // gives true.
        return if (favStations?.isEmpty() != true) {
            false
        } else if (favChannels?.isEmpty() != true) {
            false
        } else activeLiveStreams
    }


}
