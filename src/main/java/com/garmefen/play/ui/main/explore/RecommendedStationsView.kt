/*
 * Shows recommended stations under a header in a vertical LinearLayout whose content after the
 * header is rebuilt on each update. initialize subscribes to the fragment's recommended-stations
 * stream (passing 12), stores each list and renders it, then asks StationsManager to refresh.
 * renderUi tears down the previous content, calling clean on every StationsCardView, then builds
 * either a wrapping grid or a horizontal scroll row of station cards and inserts a
 * BrowseStationsView among them. An empty list, or the refresh callback, instead shows a
 * replacement: a hidden header, an optional progress bar and a BrowseStationsView.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Application
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.BrowseStationsView
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedStationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), Themable {

    val TAG = this.javaClass.simpleName
    private var fragment: ContentFragment? = null
    /**
     * Chooses what renderUi builds: true adds the flexbox directly as a wrapping grid, false wraps
     * it in a HorizontalScrollView with fixed-height cards.
     */
    private var isGridView = true
    /**
     * Index among the cards where the browse card is inserted, capped by the list size.
     */
    private val BROWSE_CARD_POSITION = 6
    private lateinit var header: TextView
    /**
     * Holds the last emitted list; renderUi receives the list as an argument rather than reading
     * this field.
     */
    private var recStations: List<Station>? = null
    var margin: Int = 0
    private var subscription: Disposable? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.recommended_stations, this, true)

        header = findViewById(R.id.header)
        orientation = LinearLayout.VERTICAL

        // Only direct children that implement Themable are re-themed; station cards sit one level
        // deeper inside the flexbox.
        applyTheme()
        margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        setPadding(margin, 0, 0, 0)
        header.text = StringsManager.instance.getString(R.string.an_recommended_stations)
    }

    override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorG)
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is Themable) {
                (v as Themable).applyTheme()
            }
        }
    }

    @Suppress("unused")
    fun clean()
    {
        fragment = null
        subscription?.dispose()
        subscription = null
    }

    fun initialize(fragment: ContentFragment) {
        Profiler.instance.start(TAG + ":initialize")
        this.fragment = fragment
        header.text = StringsManager.instance.getString(R.string.an_recommended_stations)

        // Each emission stores the list and renders it; errors are only logged. If the observable
        // is null, nothing is subscribed.
        subscription = fragment.getRecommendedStationsObservable(12)?.subscribe(
                {
                    //updateUI
                    recStations = it
                    renderUi(it)
                },
                {
                    Log.e(TAG, "Failed to initialize", it)
                })

        val ds = StationsManager.instance
        // The callback shows the replacement without a progress bar. It appends to the current
        // children, and the next renderUi removes those views because it clears everything after
        // the header.
        ds.refreshRecommended {
            renderReplacementView(false)
        }

        // The extra VIDEO refresh is requested only when Common reports isAlgoliaRepo as false.
        if (!Common.instance.isAlgoliaRepo) {
            ds.refreshRecommended(Application.ContentTypeEnum.VIDEO.toString())
        }
        Profiler.instance.end(TAG + ":initialize")
    }

    fun renderUi(recStations: List<Station>?) {
        renderUi(recStations, Event.ScreenEnum.RECOMMENDED)
    }

    private fun renderUi(stations: List<Station>?, screen: Event.ScreenEnum) {
        Log.d(TAG, "renderUi  " + stations?.size)
        Profiler.instance.start(TAG + ":renderUi")

        // Each child below the header is cleaned recursively before being detached, so
        // StationsCardView instances get clean() called before they are removed.
        for (i in 1 until childCount) {
            val view = getChildAt(i)
            removeAllChildren(view)
        }

        // remove all previous entries
        removeViews(1, childCount - 1)

        // The list must be non-null, because the !! throws NullPointerException on null. An empty
        // list shows the replacement with a progress bar.
        if (stations!!.isEmpty()) {
            renderReplacementView()
        } else {
            // Both the view and the header are made visible, since an earlier replacement render
            // hid the header.
            visibility = View.VISIBLE
            header.visibility = View.VISIBLE

            val root = generateFlexboxLayout()

            val cardWidth: Int
            val cardHeight: Int

            if (isGridView) {
                addView(root)

                cardWidth = Utils.computeCardWidthWithMargin(3.0, margin)
                // The height is 1.625 times the width, truncated; for example, a 200 px card is
                // 325 px tall.
                cardHeight = (cardWidth * 1.625f).toInt()

                Log.v("Android", "cardWidth: $cardWidth, cardHeight: $cardHeight ")

            } else {
                // add horizontal scroll view
                val hsv = HorizontalScrollView(context)
                addView(hsv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                hsv.addView(root)
                // Scroll mode sizes cards from 2.5 alone, without the margin, and takes the height
                // from a fixed dimension.
                cardWidth = Utils.computeCardWidth(2.5)
                cardHeight = context.resources.getDimensionPixelSize(R.dimen.zn_station_height)
            }

            stations.forEach {
                Log.d(TAG, "addView")
                val entryView = generateStationView(it, screen)

                val params = FlexboxLayout.LayoutParams(cardWidth, cardHeight)
                // Top and right margins separate the cards; the left edge comes from the view's
                // padding.
                params.setMargins(0, margin, margin, 0)
                root.addView(entryView, params)
            }


            // add Browse View
            val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, margin, margin, 0)


            // The browse card goes after the sixth card, or at the end of a shorter list. With 12
            // stations it lands at index 6; with 4 stations it lands at index 4, so the index
            // never exceeds the card count.
            val position = if (stations.size < BROWSE_CARD_POSITION) stations.size else BROWSE_CARD_POSITION

            val czv = BrowseStationsView(context)
            root.addView(czv, position, params)
        }

        Profiler.instance.end(TAG + ":renderUi")
    }


    /**
     * Depth-first teardown: descendants are handled first, then a StationsCardView gets clean(),
     * then the group's own children are removed. Views that are not ViewGroups are left untouched.
     */
    private fun removeAllChildren(view: View) {
        if (view is ViewGroup) {

            for (j in 0 until view.childCount) {

                val childView = view.getChildAt(j)
                removeAllChildren(childView)
            }

            if(view is StationsCardView)
            {
                view.clean()
            }

            view.removeAllViews()
        }
    }

    private fun generateStationView(station: Station, screen: Event.ScreenEnum): View {

        val czv = StationsCardView(context)
        czv.setStation(station, screen)
        return czv
    }


    private fun generateFlexboxLayout(): FlexboxLayout {
        val root = FlexboxLayout(context)
        root.flexDirection = FlexDirection.ROW
        root.flexWrap = FlexWrap.WRAP
        root.justifyContent = JustifyContent.FLEX_START
        root.alignItems = AlignItems.CENTER
        root.alignContent = AlignContent.FLEX_START
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return root
    }

    /**
     * By default a progress bar is shown, as on an empty list; the refresh callback passes false.
     * Nothing is removed here, so new views are appended after whatever is already present.
     */
    private fun renderReplacementView(renderProgressbar: Boolean = true) {
        header.visibility = View.GONE

        if (renderProgressbar) {
            // add loading progress bar
            val pb = ProgressBar(context)
            // A 32 dp square spinner; CENTER gravity in this vertical layout centres it
            // horizontally.
            val p1 = LayoutParams(Utils.convertDpToPixel(32), Utils.convertDpToPixel(32))
            p1.setMargins(0, margin, margin, 0)
            p1.gravity = Gravity.CENTER
            addView(pb, p1)
        }


        // add Browse View
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, margin, margin, 0)

        val czv = BrowseStationsView(context)
        // The browse view fills the width and follows the progress bar when one was added.
        addView(czv, params)
    }
}
