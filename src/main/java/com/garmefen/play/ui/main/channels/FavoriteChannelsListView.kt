/*
 * Renders a titled block of favorite channel cards followed by a plus card that opens channel
 * search. Each setChannels call first tears down everything added after the first child, cleaning
 * nested station cards on the way. It then builds a wrapping FlexboxLayout, either placed directly
 * below as a four-column grid of square cards or inside a horizontal scroll view sized for two and
 * a half cards. Theme changes recolour the header and background and pass on to direct Themable
 * children.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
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
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.home.FavoritePlusCardView
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.Themable

open class FavoriteChannelsListView : LinearLayout, Themable {
    
    val TAG = this.javaClass.simpleName
    private var margin = 0
    private var isGridView = true
    /**
     * Column count used both for the grid card width and for deciding which cards get a left
     * margin.
     */
    private val COLUMNS = 4
    private lateinit var header: TextView
    
    constructor(context: Context) : this(context, null)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.recommended_stations, this, true)
        header = findViewById(R.id.header)
        orientation = LinearLayout.VERTICAL
        // Runs after header is assigned; applyTheme reads header, so swapping the order would make
        // the lateinit throw.
        applyTheme()
    }
    
    /**
     * Open so subclasses can replace it; this version only hides the header.
     */
    open fun renderReplacementView() {
        header.visibility = View.GONE
    }
    
    open fun setChannels(channels: List<Channel>?, screen: ScreenEnum) {
        // Recomputed on every call as 16dp in pixels, and shared by the channel cards and the plus
        // card.
        margin = Utils.convertDpToPixel(16)
        
        Log.d(TAG, "renderUi  " + channels?.size)
        Profiler.getInstance().start(TAG + ":renderUi")
        // Starts at 1, so the first child, the inflated content holding the header, survives; each
        // later child is emptied depth-first before it is removed.
        for (i in 1 until childCount) {
            val childAt = getChildAt(i)
            removeAllChildren(childAt)
        }
        // With only the first child present, childCount - 1 is 0 and nothing is removed.
        removeViews(1, childCount - 1)
        
        var cardWidth = 0
        var cardHeight = 0
        
        visibility = View.VISIBLE
        header.visibility = View.VISIBLE
        val linearLayout = generateFlexboxLayout()
        
        if (isGridView) {
            addView(linearLayout)
            // Width is derived from the four columns and the margin, and height equals width, so
            // grid cards are square.
            cardWidth = Utils.computeCardWidthWithMargin(COLUMNS.toDouble(), margin)
            cardHeight = cardWidth
            Log.v("Android", "cardWidth: " + cardWidth + ", cardHeight: " + cardHeight + " ")
        } else {
            val scrollView = HorizontalScrollView(context)
            addView(scrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            scrollView.addView(linearLayout)
            // Width fits two and a half cards, so the next card peeks in at the edge; height comes
            // from a fixed dimension resource.
            cardWidth = Utils.computeCardWidth(2.5)
            cardHeight = context.resources.getDimensionPixelSize(R.dimen.zn_station_height)
        }
        channels?.forEachIndexed { i, station ->
            Log.d(TAG, "addView")
            val view = generateChannelView(station, screen)
            val layoutParams = FlexboxLayout.LayoutParams(cardWidth, cardHeight)
            // Only the first card of each row gets a left margin, because right margins already
            // separate neighbours. With four columns, index 4 gets the 16dp left margin and index
            // 5 gets 0.
            layoutParams.setMargins(if (i % COLUMNS == 0) margin else 0, margin, margin, 0)
            linearLayout.addView(view, layoutParams)
        }
        
        // The plus card takes index channels.size, so it continues the same column pattern; a null
        // list counts as 0.
        addPlusButton(cardWidth, cardHeight, linearLayout, channels?.size ?: 0)
        
        Profiler.getInstance().end(TAG + ":renderUi")
    }
    
    private fun addPlusButton(cardWidth: Int, cardHeight: Int, flexBoxLayout: FlexboxLayout, position: Int) {
        
        val favoritePlusCardView: FavoritePlusCardView = object : FavoritePlusCardView(context) {
            override fun onClicked() {
                UIEventBus.getInstance().post(ChangeTabAndOpenOpenSearch(OpenBrowseSearchDetailedFragment("", Carousel.TypeEnum.CHANNELS)))
            }
        }
        val layoutParams = FlexboxLayout.LayoutParams(cardWidth, cardHeight)
        // Example: after three channels the plus card is at position 3 and gets no left margin;
        // after four it starts a new row and gets one.
        layoutParams.setMargins(if (position % COLUMNS == 0) margin else 0, margin, margin, 0)
        flexBoxLayout.addView(favoritePlusCardView, layoutParams)
    }
    
    private fun generateChannelView(channel: Channel, screen: ScreenEnum): View {
        val view = FavoriteChannelCardView(context)
        // Each card binds itself here and opens its own bus subscriptions.
        view.setChannel(channel, screen)
        return view
    }
    
    private fun generateFlexboxLayout(): FlexboxLayout {
        val linearLayout = FlexboxLayout(context)
        linearLayout.setFlexDirection(FlexDirection.ROW)
        linearLayout.setFlexWrap(FlexWrap.WRAP)
        linearLayout.setJustifyContent(JustifyContent.FLEX_START)
        linearLayout.setAlignItems(AlignItems.CENTER)
        // Rows wrap and pack to the top left, and cards are centred vertically within each row.
        linearLayout.setAlignContent(AlignContent.FLEX_START)
        linearLayout.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return linearLayout
    }
    
    open fun createEntryView(cardSize: Int, channel: Channel, screen: ScreenEnum): View {
        val view = ChannelCardView(context)
        view.setChannel(channel, screen)
        view.setSizes(cardSize)
        return view
    }
    
    final override fun applyTheme() {
        header.setTextColor(UIResources.getInstance().colorG)
        setBackgroundColor(UIResources.getInstance().colorB1)
        
        // Only direct children are reached; channel cards inside the flexbox pick up theme changes
        // through their own ChangeTheme subscription.
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt is Themable) {
                childAt.applyTheme()
            }
        }
    }
    
    /**
     * Recurses into children before emptying each group, so nested StationsCardView instances are
     * cleaned before they are detached; views that are not groups are left as they are.
     */
    private fun removeAllChildren(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childAt = view.getChildAt(i)
                removeAllChildren(childAt)
            }
            if (view is StationsCardView) {
                // clean runs only for StationsCardView; other groups are just emptied.
                view.clean()
            }
            view.removeAllViews()
        }
    }
}
