/*
 * Renders a titled row of cards for any item type: subclasses supply each card view and its width
 * and height, and this class builds the container around them. initialize stores the list, title,
 * layout, columns and screen, then renderUi rebuilds the cards and applyTheme recolours them, so
 * showSeeAll must be set before initialize to take effect. A GRID layout wraps cards into rows
 * directly below the header; any other layout, null included, puts the wrapping flexbox inside a
 * horizontal scroll view. A null or empty list hides the whole view.
 */
package com.garmefen.play.ui.main.carousel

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
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Carousel.LayoutEnum
import com.garmefen.play.model.Event.ScreenEnum
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.stations.StationsCardView
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

abstract class BaseCarouselView<T> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG = this.javaClass.simpleName

    /**
     * Read only inside renderUi, so a change shows after the next initialize; showSeeAll(Boolean)
     * writes the same field.
     */
    var showSeeAll = false
    private var subscription: Disposable? = null
    private var list: List<T>? = null

    var title: String? = null
    /**
     * Nullable column count that subclasses use for card sizing; ChannelsCarouselView uses 3 when
     * it is null.
     */
    var columns: Float? = null
    private var header: TextView? = null
    private var seeAll: TextView? = null
    private var headerLayout: View? = null
    var screen: ScreenEnum? = null
    /**
     * Only GRID is checked; every other value, including null, gives the scrolling row.
     */
    var layout: LayoutEnum? = null
    var isFromAudioScreen = false

    init {
        LayoutInflater.from(context).inflate(R.layout.base_carousel_view, this, true)

        header = findViewById(R.id.header)
        seeAll = findViewById(R.id.seeAll)
        headerLayout = findViewById(R.id.headerLayout)

        // Scroll bars are turned off here and again on the scroll view and flexbox that renderUi
        // creates, because each view has its own setting.
        scrollBarSize = 0
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        orientation = VERTICAL
    }
    abstract fun generateView(data: T): View

    abstract fun computeCardWidth(): Int

    abstract fun computeCardHeight(): Int

    /**
     * Apply theme.
     */
    override fun applyTheme() {
        header?.setTextColor(UIResources.getInstance().colorG)
        seeAll?.setTextColor(UIResources.getInstance().colorG)
        // compoundDrawables holds four slots, with null where no drawable is set, hence the
        // null-safe tint.
        seeAll?.compoundDrawables?.forEach { drawable -> drawable?.setTint(UIResources.getInstance().colorA) }

        // Only direct children are visited; cards sit inside the flexbox, so they must be themed
        // when created, as ChannelsCarouselView does in generateView.
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child is Themable) {
                (child as Themable).applyTheme()
            }
        }
    }

    // region lifecycle
    fun clean() {
        subscription?.dispose()
        subscription = null
    }
    // endregion

    fun showSeeAll(showSeeAll: Boolean) {
        this.showSeeAll = showSeeAll
    }

    fun setOnHeaderClickListener(listener: OnClickListener) {
        headerLayout?.setOnClickListener(listener)
    }

    /**
     * Initialize the Carousel and then populate UI
     */
    fun initialize(list: List<T>?, title: String?, screen: ScreenEnum, layout: LayoutEnum?, columns: Float?, isFromAudioScreen: Boolean = true) {
        // Start and end use the same key, so both must change together.
        Profiler.getInstance().start("$TAG:initialize")

        this.screen = screen
        this.list = list
        this.title = title
        this.layout = layout
        this.columns = columns
        this.isFromAudioScreen = isFromAudioScreen

        // applyTheme runs after renderUi so it also reaches the direct children renderUi has just
        // added.
        renderUi()
        applyTheme()

        Profiler.getInstance().end("$TAG:initialize")
    }

    private fun renderUi() {
        Profiler.getInstance().start("$TAG:renderUi")

        // region clean up old view
        for (index in 1 until childCount) {
            val child = getChildAt(index)
            removeAllChildren(child)
        }
        if (showSeeAll) {
            seeAll?.visibility = View.VISIBLE
            seeAll?.text = StringsManager.getInstance().getString(R.string.an_see_all)
        } else {
            seeAll?.visibility = View.GONE
        }
        // On the first render only child 0 exists, so this is removeViews(1, 0) and removes
        // nothing.
        removeViews(1, childCount - 1)
        updateHeader()
        // endregion

        if ((list ?: emptyList()).isEmpty()) {
            renderReplacementView()
        } else {
            // Undoes a GONE left by an earlier empty render.
            visibility = View.VISIBLE
            header?.visibility = View.VISIBLE

            val flexibleLayout = generateFlexboxLayout()
            val cardWidth = computeCardWidth()
            val cardHeight = computeCardHeight()
            val margin16 = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            // In GRID mode the flexbox is added directly; the left padding gives the leading gap,
            // since grid cards carry only a right margin.
            if (layout == LayoutEnum.GRID) {
                addView(flexibleLayout)
                flexibleLayout.setPadding(margin16, 0, 0, 0)
            } else {
                // Other layouts wrap the flexbox in a HorizontalScrollView so the row scrolls
                // sideways.
                val horizontalScrollLayout = HorizontalScrollView(context)
                addView(horizontalScrollLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                horizontalScrollLayout.addView(flexibleLayout)
                horizontalScrollLayout.scrollBarSize = 0
                horizontalScrollLayout.isHorizontalScrollBarEnabled = false
                horizontalScrollLayout.isVerticalScrollBarEnabled = false
            }
            list?.forEachIndexed { index, t ->
                Log.d(TAG, "addView")
                val t = generateView(t)
                // Width and height are computed once before the loop, so every card in the row
                // shares them.
                val params = FlexboxLayout.LayoutParams(cardWidth, cardHeight)
                var left = 0
                var right = 0
                if (layout == LayoutEnum.GRID) {
                    right = context.resources.getDimensionPixelOffset(R.dimen.zn_margin_double)
                } else {
                    // First card gets a left margin and every card but the last a right margin;
                    // with three cards the (left, right) pairs are (m, m), (0, m), (0, 0), and a
                    // single card gets (m, 0).
                    right = if (list!!.size > 1 && index < list!!.size - 1) margin16 else 0
                    left = if (index == 0) margin16 else 0
                }
                // Every card, in either layout, also gets margin16 above it.
                params.setMargins(left, margin16, right, 0)
                flexibleLayout.addView(t, params)
            }
        }

        Profiler.getInstance().end("$TAG:renderUi")
    }

    /**
     * Works depth-first: children are emptied before their parent, a StationsCardView is cleaned
     * after its children, and views that are not ViewGroups are left untouched.
     */
    private fun removeAllChildren(child: View) {
        if (child is ViewGroup) {
            val childCount = child.childCount
            for (i in 0 until childCount) {
                val alreadyChild = child.getChildAt(i)
                removeAllChildren(alreadyChild)
            }
            if (child is StationsCardView) {
                child.clean()
            }
            child.removeAllViews()
        }
    }

    /**
     * Both branches use ROW with WRAP and differ only in justifyContent and alignContent; items
     * are centred within each line.
     */
    private fun generateFlexboxLayout(): FlexboxLayout {
        val flexiblelayout = FlexboxLayout(context)
        if (layout == LayoutEnum.GRID) {
            flexiblelayout.flexDirection = FlexDirection.ROW
            flexiblelayout.flexWrap = FlexWrap.WRAP
            flexiblelayout.justifyContent = JustifyContent.FLEX_START
            flexiblelayout.alignContent = AlignContent.CENTER
        } else {
            flexiblelayout.flexDirection = FlexDirection.ROW
            flexiblelayout.flexWrap = FlexWrap.WRAP
            flexiblelayout.justifyContent = JustifyContent.SPACE_BETWEEN
            flexiblelayout.alignContent = AlignContent.FLEX_START
            flexiblelayout.isHorizontalScrollBarEnabled = false
        }
        flexiblelayout.alignItems = AlignItems.CENTER
        flexiblelayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return flexiblelayout
    }

    fun updateHeader() {
        // A null title hides headerLayout as a whole; any non-null title shows it with the text
        // set.
        if (title == null) {
            headerLayout?.visibility = View.GONE;
        } else {
            header?.text = title
            header?.setTextColor(UIResources.getInstance().colorG)
            header?.visibility = View.VISIBLE
            headerLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The whole carousel is hidden rather than replaced with a placeholder.
     */
    fun renderReplacementView() {
        visibility = View.GONE
    }
}
