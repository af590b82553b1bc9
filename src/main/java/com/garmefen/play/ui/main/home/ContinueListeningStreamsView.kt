/*
 * A home-screen "continue listening" row that merges recent live streams and podcasts newest first
 * and shows up to six cards for them, either in a flexbox grid or in a horizontal container. It
 * reads three observables from a ContentFragment and drops every stream that belongs to a favorite
 * station. initialize must run to start the subscription. Each emission replaces the cached list
 * and rebuilds the cards, while an error hides the whole view. clean drops the fragment and
 * disposes the subscription.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ContinueListeningStreamsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), Themable {

    val TAG = "ContinueListeningStreamsView"
    var streams: List<Stream>? = null
    var subscription: Disposable? = null
    /**
     * Column count that computeCardWidth passes to Utils for grid cards. The horizontal row does
     * not use it.
     */
    var columns = 3
    var header: TextView? = null
    /**
     * Parent of the horizontal cards. applyTheme dereferences it with !!, so the inflated layout
     * must contain R.id.streams_container.
     */
    var streams_container: ViewGroup ? = null
    var flexboxLayout: FlexboxLayout? = null
    var fragment: ContentFragment? = null
    var useGrid = false

    /**
     * init reads useGrid while it still holds its declared value false, so the horizontal layout
     * is inflated here. The views are looked up after inflation, and applyTheme runs only after
     * that, because it needs header and streams_container.
     */
    init {
        if(useGrid) {
            LayoutInflater.from(context).inflate(R.layout.continue_listening_streams_grid, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.continue_listening_streams, this, true)
        }
        header = findViewById(R.id.header)
        streams_container = findViewById(R.id.streams_container)
        flexboxLayout = findViewById(R.id.flexboxLayout)
        header?.text = StringsManager.getInstance().getString(R.string.an_continue_listening_title)
        applyTheme()
        setPadding(0, resources.getDimensionPixelSize(R.dimen.zn_margin_double), 0, 0)
        this.orientation = VERTICAL
    }

    /**
     * Only children of streams_container that are LiveStreamEntry get rethemed, and flexbox
     * children are never visited. With zero children the range 0..-1 is empty.
     */
    override fun applyTheme() {
        header?.setTextColor(UIResources.getInstance().colorG)
        val childCount = streams_container!!.childCount
        for (i in 0..childCount - 1) {
            val child = streams_container?.getChildAt(i)
            if (child is LiveStreamEntry) {
                child.applyTheme()
            }
        }
    }

    fun computeCardHeight() : Int{
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Card width for the grid comes from the column count plus the double margin, which is also
     * the spacing that renderGridUI puts between cards.
     */
    fun computeCardWidth() : Int{
        return Utils.computeCardWidthWithMargin(columns.toDouble(), context.resources.getDimensionPixelSize(R.dimen.zn_margin_double))
    }

    fun initialize(fragment: ContentFragment) {

        this.fragment = fragment
        val recentLiveStreamsObservable = fragment.recentLiveStreamsObservable
        val recentPodcastsObservable = fragment.recentPodcastsObservable
        val favoriteStationsObservable = fragment.favoriteStationsObservable

        // Most recent first, leaving out streams that belong to a favorite station
        val combined = Observable.combineLatest(recentLiveStreamsObservable,
            recentPodcastsObservable, favoriteStationsObservable, { recentLiveStreams: List<Stream>, recentPodcasts: List<Stream>, favoriteStations: List<Station> ->

            recentLiveStreams.union(recentPodcasts).sortedByDescending { stream -> stream.lastPlayingTime }
                    .filter { stream ->
                        !favoriteStations.any { it.liveStreams?.contains(stream) == true }
                    }
        })

        // The list is cached in streams before renderUi, because both render paths read the field
        // rather than a parameter.
        subscription = combined.subscribe({ streams : List<Stream> ->
            run {
                Log.d(TAG, "Continue Listening received..." + streams.size + " elements->" + streams)
                this.streams = streams
                renderUi()
            }
        }
        ) { err ->
            setVisibility(View.GONE)
            Log.e(TAG, "Failed to initialize recent streams....", err)
        }

        // The refresh is requested after subscribing, so any emission it causes reaches the
        // subscriber.
        StreamsManager.getInstance().refreshRecentlyListened()
    }

    /**
     * The profiler section wraps whichever render path useGrid selects.
     */
    private fun renderUi() {
        Profiler.getInstance().start(TAG + ":renderUi")
        if(useGrid){
            renderGridUI()
        } else {
            renderHorizontalUI()
        }
        Profiler.getInstance().end(TAG + ":renderUi")
    }

    private fun generateFlexboxLayout() {
        if(useGrid) {
            flexboxLayout?.setFlexDirection(FlexDirection.ROW);
            flexboxLayout?.setFlexWrap(FlexWrap.WRAP);
            flexboxLayout?.setJustifyContent(JustifyContent.FLEX_START);
            flexboxLayout?.setAlignContent(AlignContent.CENTER);
        } else {
            flexboxLayout?.setFlexDirection(FlexDirection.ROW)
            flexboxLayout?.setFlexWrap(FlexWrap.WRAP)
            flexboxLayout?.setJustifyContent(JustifyContent.SPACE_BETWEEN)
            flexboxLayout?.setAlignContent(AlignContent.FLEX_START)
            flexboxLayout?.setHorizontalScrollBarEnabled(false)
        }
        flexboxLayout?.setAlignItems(AlignItems.CENTER)
    }

    /**
     * Old cards are removed before new ones are added, so repeated emissions don't pile up cards.
     * The left padding plus each card's right margin gives equal spacing between cards.
     */
    private fun renderGridUI() {
        if (streams?.isNotEmpty() == true) {
            setVisibility(View.VISIBLE);
            flexboxLayout?.removeAllViewsInLayout()
            flexboxLayout?.removeAllViews()

            generateFlexboxLayout()
            setVisibility(View.VISIBLE)
            header?.setVisibility(View.VISIBLE)
            val cardWidth = computeCardWidth()
            val cardHeight = computeCardHeight()
            val spacing = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            flexboxLayout?.setPadding(spacing,0,0,0)

            // At most six cards are shown. For example, 10 streams render the first 6 and 4
            // streams render all 4.
            for (streamToRender in streams?.subList(0,Math.min(6, streams!!.size))!!) {
                Log.d(TAG, "addView")
                val streamEntry: StreamEntry = if(streamToRender.live){ LiveStreamEntry(context)}
                    else { PodcastEntry(context)}
                streamEntry.setStream(streamToRender)
                val params = FlexboxLayout.LayoutParams(cardWidth, cardHeight).apply {
                    setMargins(0,spacing,spacing,0)
                }
                flexboxLayout?.addView(streamEntry, params)
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The width comes from passing 3.3 to Utils.computeCardWidth, not from the columns field.
     */
    private fun renderHorizontalUI() {
        if (streams?.isNotEmpty() == true) {
            setVisibility(View.VISIBLE);
            // removeAllViewsInLayout clears the cards without a layout request, and the addView
            // calls that follow trigger one.
            streams_container?.removeAllViewsInLayout()
            val cardWidth = Utils.computeCardWidth(3.3)
            streams?.subList(0,Math.min(6, streams!!.size))?.forEachIndexed { index, streamToRender ->
                run {
                    Log.d(TAG, "addView")

                    val streamEntry: StreamEntry = if(streamToRender.live){ LiveStreamEntry(context)} else { PodcastEntry(context)}

                    val params = LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Example: with 4 streams, indices 0 to 2 get zn_margin on the right and index
                    // 3 gets 0. A single stream gets no margins set.
                    if(streams!!.size > 1) {
                        //add margin to every element but the last one
                        val value = if(index < Math.min(6, streams!!.size) - 1) { context.resources.getDimensionPixelSize(R.dimen.zn_margin) } else { 0 }
                        params.setMargins(0, 0, value, 0)
                    }
                    streamEntry.setStream(streamToRender)
                    val container = streams_container
                    container?.addView(streamEntry, params)
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * After dispose no further emissions reach renderUi, but cards already added stay in the view.
     */
    fun clean() {
        fragment = null
        streams = null
        subscription?.dispose()
        subscription = null
    }
}
