/*
 * Renders a header followed by a list of station cards, either as a horizontally scrolling row or
 * as a wrapping flexbox grid that ends with a plus card. setStations first tears down everything
 * below the header, releasing each NewFavoriteStationView's theme subscription through clean. It
 * then builds fresh cards through generateStationView. applyTheme recolors the header, background
 * and arrow, and forwards the call to any direct child that is Themable.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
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
import com.garmefen.play.data.bus.ChangeTabAndOpenOpenSearch
import com.garmefen.play.data.bus.OpenBrowseSearchDetailedFragment
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.home.FavoritePlusCardView
import com.garmefen.play.ui.views.Themable

open class FavoriteStationsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Used both as the log tag and as the prefix of the Profiler key, so start and end match.
     */
    val TAG = javaClass.simpleName
    /**
     * Grid column count, used to decide which cards begin a row and so get a left margin.
     */
    private val COLUMNS = 4
    /**
     * Stays 0 until setStations assigns it, so every margin in the layout is set per render.
     */
    private var margin: Int = 0

    private lateinit var header: TextView
    private lateinit var arrow_imageView: ImageView

    /**
     * Selects the layout branch in setStations; with false the horizontal scrolling row is built.
     */
    private var isGridView = false

    init {
        // Attaching to this view makes the inflated layout child 0, which the header and arrow
        // lookups below and the teardown in setStations depend on.
        LayoutInflater.from(context).inflate(R.layout.recommended_stations, this, true)

        findViewById<View>(R.id.live_imageView).visibility = View.VISIBLE

        header = findViewById(R.id.header)
        arrow_imageView = findViewById(R.id.arrow_imageView)

        orientation = VERTICAL

        // Must run after the lateinit fields are assigned, or reading them throws; applyTheme is
        // final, so this constructor call never reaches a subclass override.
        applyTheme()
    }

    /**
     * Hides only the header and leaves the cards as they are; the next setStations makes the
     * header visible again.
     */
    open fun renderReplacementView() {
        header.visibility = View.GONE
    }

    open fun setStations(stations: List<Station>?, screen: Event.ScreenEnum) {
        margin = Utils.convertDpToPixel(24)

        // A null list logs "null" here and then renders no cards.
        Log.d(TAG, "renderUi  " + stations?.size)

        // Paired with the end call below; there is no early return between them.
        Profiler.instance.start("$TAG:renderUi")

        // Keep the header (first child) and release everything rendered before
        for(i in 1 until childCount) {
            val view = getChildAt(i)
            view.removeAllChildren()
        }
        // The loop above cleans descendants first, so each card disposes its subscription before
        // the views are detached.
        removeViews(1, childCount - 1)

        // Null or empty input still shows this view and its header, with an empty row beneath.
        visibility = View.VISIBLE
        header.visibility = View.VISIBLE

        if (isGridView) {
            val flexBoxLayout = generateFlexboxLayout()
            addView(flexBoxLayout)

            val cardWidth = Utils.computeCardWidthWithMargin(COLUMNS.toDouble(), margin)
            // Grid cards are square.
            val cardHeight = cardWidth
            Log.v("Android", "cardWidth: $cardWidth, cardHeight: $cardHeight ")

            stations?.forEachIndexed{i, station ->
                Log.d(TAG, "addView")

                val itemView = generateStationView(station, screen)

                val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight)
                layoutParams.width = cardWidth
                layoutParams.height = cardHeight
                // Example: with four columns, indices 0, 4 and 8 get the left margin and all
                // others get 0. Every card gets the top and right margin.
                val leftMargin = if(i % COLUMNS == 0) this.margin else 0
                layoutParams.setMargins(leftMargin, this.margin, this.margin, 0)

                flexBoxLayout.addView(itemView, layoutParams)
            }

            // The plus card takes position stations.size, so it follows the same column rule:
            // after four stations it starts the second row with a left margin.
            addPlusButton(cardWidth,cardHeight, flexBoxLayout, stations?.size ?: 0)
        } else {
            val horizontalScrollView = HorizontalScrollView(context)
            addView(horizontalScrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val cardWidth = Utils.computeCardWidth(3.5)
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL

            stations?.forEachIndexed{i, station ->
                Log.d(TAG, "addView" + i)

                val itemView = generateStationView(station, screen)

                // Width is fixed per card while height follows the card's content.
                val layoutParams = LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

                // Only the first card gets a left margin, and each card has a right margin, so the
                // gap between neighbours is one margin.
                val leftMargin = if(i==0) this.margin else 0
                layoutParams.setMargins(leftMargin, this.margin, this.margin, 0)

                linearLayout.addView(itemView, layoutParams)
            }

            horizontalScrollView.addView(linearLayout)
        }

        Profiler.instance.end("$TAG:renderUi")
    }

    private fun addPlusButton(cardWidth: Int, cardHeight: Int, flexBoxLayout: FlexboxLayout, position: Int) {
        val plusCardView = object : FavoritePlusCardView(context) {
            override fun onClicked() {
                // Posts a search-opening event for the stations type; what happens next is up to
                // the bus subscribers.
                UIEventBus.instance.post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("", Carousel.TypeEnum.STATIONS)))
            }
        }
        val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cardHeight)
        layoutParams.width = cardWidth
        layoutParams.height = cardHeight
        val leftMargin = if(position % COLUMNS == 0) this.margin else 0
        layoutParams.setMargins(leftMargin, this.margin, this.margin, 0)

        flexBoxLayout.addView(plusCardView, layoutParams)
    }

    private fun generateStationView(station: Station, screen: Event.ScreenEnum): View {
        val view = NewFavoriteStationView(context)
        // With showFollow false the card has no follow button and ViewHolder.applyTheme clears its
        // background. No header title is passed, so a click logs no carousel analytics.
        view.setStation(station, screen, showCategory = true, showFollow = false)
        return view
    }

    private fun generateFlexboxLayout(): FlexboxLayout {
        val flexBoxLayout = FlexboxLayout(context)
        flexBoxLayout.flexDirection = FlexDirection.ROW
        flexBoxLayout.flexWrap = FlexWrap.WRAP
        flexBoxLayout.justifyContent = JustifyContent.FLEX_START
        flexBoxLayout.alignItems = AlignItems.CENTER
        flexBoxLayout.alignContent = AlignContent.FLEX_START
        flexBoxLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return flexBoxLayout
    }

    final override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorT)
        setBackgroundColor(UIResources.instance.colorB1)
        arrow_imageView.setColorFilter(UIResources.instance.colorT2)
        // Only direct children are checked; cards nested deeper get theme changes through their
        // own ChangeTheme subscription.
        for (i in 0 until childCount) {
            if(getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }

    /**
     * Walks depth-first: it empties children before their parent and calls clean on each
     * NewFavoriteStationView before removing its views. Non-ViewGroup views are left as they are.
     */
    private fun View.removeAllChildren() {
        if (this is ViewGroup){
            for (i in 0 until childCount){
                getChildAt(i).removeAllChildren()
            }
            if(this is NewFavoriteStationView) this.clean()
            removeAllViews()
        }
    }
}
