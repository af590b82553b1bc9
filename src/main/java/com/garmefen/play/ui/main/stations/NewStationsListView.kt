/*
 * Shows a titled, horizontally scrolling row or a multi-column grid of station cards, with an
 * optional header that carries a live icon and a tap callback. Call init before anything else,
 * because it builds the adapter and layout manager, and setStations does nothing while the adapter
 * is null. setHeader may run before or after init: the title and section id are also kept in
 * fields, and init hands them to the new adapter. The sizing and spacing methods are open and read
 * showFollow and columns, so subclasses can change the look without touching init.
 */
package com.garmefen.play.ui.main.stations

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.GridSpacingItemDecoration
import com.garmefen.play.ui.main.explore.SpaceItemDecoration
import com.garmefen.play.ui.views.Themable

open class NewStationsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {

    val TAG = javaClass.simpleName

    /**
     * Stays null until init runs, and each init call replaces it with a new empty adapter, so
     * stations must be set again after every init.
     */
    private var adapter: NewStationsAdapter? = null
    /**
     * The decoration currently attached, kept so the next init can remove it before adding its
     * own.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    var showCategory: Boolean = false
    var showFollow: Boolean = false
    private var columns: Int = 1

    private var screen: Event.ScreenEnum? = null
    private var headerLayout: View
    private var header: TextView
    private var live_imageView: ImageView
    private var arrow_imageView: ImageView
    private var recyclerView: RecyclerView

    private var headerTitleString: String? = null
    private var sectionId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.new_listview_with_header, this, true)
        setBackgroundColor(Color.RED)

        // The live icon starts out visible, and setHeader later shows or hides it according to
        // showLive.
        findViewById<View>(R.id.live_imageView).visibility = View.VISIBLE

        headerLayout = findViewById(R.id.headerLayout)
        header = headerLayout.findViewById(R.id.header)
        live_imageView = headerLayout.findViewById(R.id.live_imageView)
        arrow_imageView = headerLayout.findViewById(R.id.arrow_imageView)
        recyclerView = findViewById(R.id.recyclerView)

        orientation = VERTICAL

        // This comes last in the constructor because it needs the views found above, and it sets
        // the background again.
        applyTheme()
    }

    /**
     * Hides only the header text, while the header layout and its icons stay as they are.
     */
    open fun renderReplacementView() {
        header.visibility = View.GONE
    }

    /**
     * The follow layout passes 2.2 and an 8dp margin, and the plain layout passes 3.6 and a 24dp
     * margin.
     */
    open fun getStationViewWidth(): Int {
        val width = if (showFollow) {
            Utils.computeCardWidthWithMargin(2.2, Utils.convertDpToPixel(8))
        } else {
            Utils.computeCardWidthWithMargin(3.6, Utils.convertDpToPixel(24))
        }
        return width
    }

    open fun getPaddingHorizontal(): Int {
        return if (showFollow) Utils.convertDpToPixel(24)
        else 0
    }

    open fun getPaddingVertical(): Int {
        return if (showFollow) Utils.convertDpToPixel(24)
        else 0
    }

    /**
     * In a single row, the two layouts differ only in the third spacing value, 0dp when following
     * and 20dp otherwise. With two or more columns, both use the same 16dp grid spacing.
     */
    open fun getItemDecoration(): RecyclerView.ItemDecoration {
        return if (showFollow) {
            if (columns < 2) SpaceItemDecoration(Utils.convertDpToPixel(16), Utils.convertDpToPixel(16), Utils.convertDpToPixel(0), 0)
            else GridSpacingItemDecoration(columns, Utils.convertDpToPixel(16), true)
        } else {
            if (columns < 2) SpaceItemDecoration(Utils.convertDpToPixel(16), Utils.convertDpToPixel(16), Utils.convertDpToPixel(20), 0)
            else GridSpacingItemDecoration(columns, Utils.convertDpToPixel(16), true)
        }
    }


    /**
     * This can be called again. It removes the old decoration first so spacing does not pile up.
     * For example, columns 1 gives fixed-width cards in a horizontal list, while columns 3 gives
     * full-width cells in a 3-span grid.
     */
    fun init(columns: Int, screen: Event.ScreenEnum, showCategory: Boolean, showFollow: Boolean) {
        this.showCategory = showCategory
        this.showFollow = showFollow
        this.screen = screen
        this.columns = columns

        adapter = NewStationsAdapter(ArrayList())
        adapter?.setHeaderTitle(headerTitleString)
        adapter?.setSectionId(sectionId)

        recyclerView.adapter = adapter

        itemDecoration?.let { recyclerView.removeItemDecoration(it) }
        if (columns < 2) {
            adapter?.setSize(getStationViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, getPaddingHorizontal(), getPaddingVertical())
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(getItemDecoration().also { itemDecoration = it })
        } else {
            adapter?.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, getPaddingHorizontal(), getPaddingVertical())
            recyclerView.layoutManager = GridLayoutManager(context, columns)
            recyclerView.addItemDecoration(getItemDecoration().also { itemDecoration = it })
        }
    }

    fun setColumns(columns: Int) {
        this.columns = columns
    }

    fun setHeader(header: String?, showLive: Boolean, sectionId: String? = null, callback: (() -> Unit)? = null) {
        headerTitleString = header
        this.sectionId = sectionId

        adapter?.setHeaderTitle(header)
        adapter?.setSectionId(sectionId)

        if (header == null) {
            headerLayout.visibility = View.GONE
        } else {
            headerLayout.visibility = View.VISIBLE
            // A null callback still sets a listener, but tapping it does nothing.
            headerLayout.setOnClickListener { callback?.invoke() }
            live_imageView.visibility = if (showLive) View.VISIBLE else {
                View.GONE
            }
            this.header.text = header
        }
        // The arrow is only hidden here and is never made visible again by this method.
        if (callback == null) {
            arrow_imageView.visibility = View.GONE
        }

    }

    /**
     * Passes the screen and flags given to init along with the stations.
     */
    open fun setStations(stations: List<Station>) {
        adapter?.setStations(stations, screen, showCategory, showFollow)
    }

    /**
     * Final because it is called from the constructor, so no subclass override can run before the
     * subclass's own state is set. It also themes every direct child that is Themable.
     */
    final override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorT)
        setBackgroundColor(UIResources.instance.colorB1)

        arrow_imageView.setColorFilter(UIResources.instance.colorT2)
        val childCount = childCount
        for (i in 0 until childCount){
            if (getChildAt(i) is Themable) (getChildAt(i) as Themable).applyTheme()
        }
    }


}
