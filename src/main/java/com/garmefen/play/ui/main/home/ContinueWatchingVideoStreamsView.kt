/*
 * Shows a titled row of up to six recently played video entries, drawn from a fragment's recent
 * live streams and recent podcasts merged into one list. After the constructor inflates the layout
 * and styles the header, initialize must be called with the owning fragment. It subscribes to both
 * lists, stores each merged result in streams and calls renderUi, which rebuilds the card row from
 * scratch. The row hides itself when the list is empty, when the app reports no video content, or
 * when the source fails, and clean stops the subscription and drops the fragment and list.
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
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.StreamsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class ContinueWatchingVideoStreamsView : LinearLayout, Themable {
    val TAG: String = javaClass.simpleName
    lateinit var header: TextView
    lateinit var streams_container: ViewGroup

    var fragment:ContentFragment? = null
    var streams:List<Stream>? = null
    var subscription:Disposable? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    /**
     * The layout is inflated into this view itself, so header and streams_container exist before
     * applyTheme runs; padding is then set on the left and top only.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.continue_watching_video_streams, this, true)

        header = findViewById(R.id.header)
        streams_container = findViewById(R.id.streams_container)

        header.text = StringsManager.instance.getString(R.string.an_continue_watching_title)

        applyTheme()

        val zn_margin = resources.getDimensionPixelSize(R.dimen.zn_margin)
        setPadding(zn_margin, zn_margin, 0, 0)

        orientation = LinearLayout.VERTICAL
    }

    /**
     * Recolors the header and re-themes only the children that are LiveStreamEntry instances; any
     * other child keeps its look.
     */
    override fun applyTheme() {

        header.setTextColor(UIResources.instance.colorG)

        val childCount = streams_container.childCount
        for (i in 0 until childCount) {
            if (streams_container.getChildAt(i) is LiveStreamEntry) {
                (streams_container.getChildAt(i) as LiveStreamEntry).applyTheme()
            }
        }
    }

    /**
     * combineLatest first emits once both fragment observables have emitted, then again on each
     * later emission of either; the union drops entries that are equal in both lists, and the
     * result is sorted with the newest lastPlayingTime first.
     */
    fun initialize(fragment:ContentFragment) {
        this.fragment = fragment

        // Combine
        val combined =
            Observable.combineLatest(fragment.recentVideoLiveStreamsObservable, fragment.recentVideoPodcastsObservable,
                BiFunction<List<Stream>, List<Stream>, List<Stream>> { t1, t2 -> t1.union(t2).sortedByDescending { it.lastPlayingTime } } // desc
            )

        // The Disposable is kept so clean can stop updates; after an error the row stays hidden,
        // and the error handler does not subscribe again.
        subscription = combined.subscribe(
            { recentStreams ->
                Log.d(TAG, "Continue Listening received..." + recentStreams)
                streams = recentStreams
                renderUi()
            }, {e ->
                visibility = View.GONE
                Log.e(TAG, "Failed to initialize recent streams....", e)
            }
        )

        // Refresh recently listened streams
        StreamsManager.instance.refreshRecentlyListened()
    }

    /**
     * Every return path ends the profiler section opened here, so start and end calls stay paired.
     */
    private fun renderUi() {

        Profiler.instance.start("$TAG:renderUi")

        // Show only with streams and video content
        if (streams?.isEmpty() == false
            && ApplicationsManager.INSTANCE.hasVideoContent()) {
            visibility = VISIBLE
        } else {
            visibility = View.GONE
            Profiler.instance.end("$TAG:renderUi")
            return
        }

        // Old entries are removed before new ones are added, so repeated emissions do not stack
        // duplicate cards.
        streams_container.removeAllViewsInLayout()

        if (streams?.isEmpty() != false) {
            Profiler.instance.end("$TAG:renderUi")
            return
        }

        // Create
        val entryWidth = Utils.computeCardWidthWithMargin(1.4, resources.getDimensionPixelSize(R.dimen.zn_margin_double))
        // Height follows width at a fixed ratio: an entry 400 px wide is 292 px tall.
        val entryHeight = (entryWidth * 0.73f).toInt()
        val margin = resources.getDimensionPixelSize(R.dimen.zn_margin)

        // Only the first six streams are shown: with ten streams, indices 0 to 5 are added and the
        // rest are skipped.
        streams?.subList(0, minOf(6, streams!!.size))?.forEachIndexed { index, stream ->
            Log.d(TAG, "addView")
            val view = VideoStreamEntry(context)
            // With three streams, index 0 gets a left and a right margin, index 1 a right margin
            // only, and index 2 none.
            val params = LayoutParams(entryWidth, entryHeight)
            // Only the first entry gets a left margin. A right margin is added to every shown
            // entry but the last one.
            params.setMargins(if (index==0) margin else 0, 0, if (streams!!.size > 1 && index < minOf(6, streams!!.size) - 1) margin else 0, 0)
            view.setStream(stream, true)
            streams_container.addView(view, params)
        }

        Profiler.instance.end("$TAG:renderUi")
    }

    /**
     * Call this when the view is discarded; after it, no further emissions reach renderUi.
     */
    fun clean() {
        this.fragment = null
        streams = null
        subscription?.dispose()
        subscription = null
    }
}
