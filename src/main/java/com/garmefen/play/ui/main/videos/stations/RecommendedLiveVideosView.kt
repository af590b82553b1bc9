/*
 * Lays out recommended live video streams as cards in a wrapping two-per-row flex grid, with a
 * header above them. initialize subscribes to the fragment's recommended-videos observable, and
 * each emitted list replaces the stored one and triggers renderUi. renderUi removes every child
 * after the first, then either hides the view or adds one VideoStreamEntry card per stream. Even
 * and odd indices get mirrored margins so that cards pair up at the edges. clean drops the list
 * and fragment and disposes the subscription.
 */
package com.garmefen.play.ui.main.videos.stations

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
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
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedLiveVideosView : FlexboxLayout, Themable {

    val TAG = javaClass.simpleName
    var screen = Event.ScreenEnum.RECOMMENDED

    private var recVideoStreams: List<Stream>? = null
    private var header: TextView? = null
    private var fragment: ContentFragment? = null

    private var subscription: Disposable? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.stations_list, this, true)
        header = findViewById(R.id.header) as TextView?
        flexWrap = FlexWrap.WRAP
        flexDirection = FlexDirection.ROW
        alignItems =
            AlignItems.CENTER
        alignContent =
            AlignContent.FLEX_START

        applyTheme()

        header?.setText(
            StringsManager.getInstance().getString(
                R.string.an_recommended_live_videos_title
            )
        );
    }

    /**
     * The profiler measures only the subscribe call, plus any render that the observable triggers
     * synchronously during it. Renders caused by later emissions fall outside that measurement.
     */
    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment
        subscription =
            fragment.recommendedLiveVideosObservable?.subscribe({ it ->
            recVideoStreams = it
            renderUi()
        }, { e ->
            Log.e(TAG, "Failed to initialize", e)
        })
        Profiler.getInstance().end("$TAG:initialize")

    }

    /**
     * Colours the header, then re-themes every direct child that implements Themable, which
     * includes the stream cards once they are added.
     */
    override fun applyTheme() {
        header?.setTextColor(UIResources.getInstance().colorG)
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is Themable)
                v.applyTheme();
        }
    }

    /**
     * Hides the whole view instead of showing a placeholder.
     */
    fun renderReplacementView() {
        setVisibility(View.GONE)
    }

    private fun renderUi() {
        Log.d(TAG, "renderUi  " + recVideoStreams?.size)
        Profiler.getInstance().start("$TAG:renderUi")
        // Only the first child is kept, so repeated emissions replace the old cards instead of
        // piling them up.
        removeViews(1, childCount-1)
        if (recVideoStreams.isNullOrEmpty()) {
            renderReplacementView()
        } else {
            setVisibility(View.VISIBLE)
            // SPACE_BETWEEN pushes each pair of cards toward the two edges of its row.
            setJustifyContent(JustifyContent.SPACE_BETWEEN)

            header?.visibility = View.VISIBLE

            // The card width comes from Utils.computeCardWidth called with 2.0. Combined with the
            // even/odd margins below, this places cards in pairs.
            val cardWidth = Utils.computeCardWidth(2.0)
            val cardHeight = context.resources.getDimensionPixelSize(R.dimen.zn_station_card_height)
            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            for ((index, stream) in recVideoStreams!!.withIndex()) {
                Log.d(TAG, "addView")
               val streamView = generateStreamVideoView(stream)
                val lp =
                    LayoutParams(
                        cardWidth,
                        cardHeight
                    )
                // Even indices get a left margin and odd indices a right margin, and every card
                // gets a top margin. With 4 streams, cards 0 and 2 sit on the left edge and cards
                // 1 and 3 on the right.
                lp.setMargins(
                    if (index % 2 == 0) margin else 0,
                    margin,
                    if (index % 2 == 0) 0 else margin,
                    0
                )
                addView(streamView, lp)
            }
        }

        Profiler.getInstance().end("$TAG:renderUi")
    }

    /**
     * Builds a fresh VideoStreamEntry for each stream on every render; cards are not reused.
     */
    private fun generateStreamVideoView(
        stream: Stream
    ): View {
        val view = VideoStreamEntry(context)
        view.setStream(stream, true)
        return view
    }

    /**
     * Disposing the subscription stops further emissions from rebuilding the cards. The stream
     * list and fragment references are released.
     */
    fun clean() {
        recVideoStreams = null
        fragment = null
        subscription?.dispose()
        subscription = null
    }
}
