/*
 * Shows a vertical section with an optional clickable header row above a RecyclerView of channels.
 * With fewer than two columns the channels form a horizontal row of fixed-width cards; otherwise
 * they form a grid. The adapter exists only after init, so setChannels does nothing before init.
 * setHeader also stores its title and section id, so an adapter created later by init still
 * receives them. applyTheme runs at construction and recolours the header, the background, the
 * arrow and any themable direct children.
 */
package com.garmefen.play.ui.main.channels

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
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.GridSpacingItemDecoration
import com.garmefen.play.ui.main.explore.SpaceItemDecoration
import com.garmefen.play.ui.views.Themable
import java.util.ArrayList

open class NewChannelsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Themable {

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    val TAG = this.javaClass.simpleName

    private var adapter: NewChannelsAdapter? = null
    private var showCategory: Boolean = false
    private var showFollow: Boolean = false
    private var screen: Event.ScreenEnum? = null
    /**
     * Kept alongside sectionId so that each new adapter built in init gets the current header
     * values.
     */
    private var headerTitle: String? = null

    private lateinit var headerLayout: View
    private lateinit var header: TextView
    private lateinit var arrow_imageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private var sectionId: String? = null

    var columns: Int = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.new_listview_with_header, this, true)
        // The applyTheme call at the end of this block replaces this colour with colorB1.
        this.setBackgroundColor(Color.RED)
        headerLayout = this.findViewById(R.id.headerLayout)
        header = headerLayout.findViewById(R.id.header)
        arrow_imageView = headerLayout.findViewById(R.id.arrow_imageView)
        recyclerView = this.findViewById(R.id.recyclerView)
        this.orientation = VERTICAL

        // Must come after the findViewById calls, because applyTheme reads the lateinit views and
        // would throw if they were unset.
        applyTheme()
    }

    open fun renderReplacementView() {
        header.visibility = View.GONE
    }

    /**
     * Used by init as the fixed item width in the single-row layout; subclasses may override it.
     */
    open fun getChannelViewWidth() : Int {
        return Utils.computeCardWidthWithMargin(3.6, Utils.convertDpToPixel(24))
    }

    /**
     * For example, columns = 1 gives a SpaceItemDecoration built from 16, 16, 20 and 0 dp, while
     * columns = 3 gives a GridSpacingItemDecoration over 3 spans with 16 dp spacing.
     */
    open fun getItemDecoration() : RecyclerView.ItemDecoration {
        if(columns < 2) {
            return SpaceItemDecoration(Utils.convertDpToPixel(16), Utils.convertDpToPixel(16), Utils.convertDpToPixel(20), 0)
        } else {
            return GridSpacingItemDecoration(columns, Utils.convertDpToPixel(16), true)
        }
    }

    /**
     * Each call creates a fresh, empty adapter, so any channels shown earlier are dropped and
     * setChannels must be called again.
     */
    fun init(columns: Int, screen: Event.ScreenEnum, showCategory: Boolean) {
        this.showCategory = showCategory
        this.showFollow = showFollow
        this.screen = screen
        this.columns = columns
        adapter = NewChannelsAdapter(ArrayList())
        adapter?.setHeaderTitle(headerTitle)
        adapter?.setSectionId(sectionId)


        recyclerView.adapter = adapter
        // Clears every existing decoration so that calling init again does not stack spacing.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        // For example, columns = 1 gives a horizontal list of cards with the computed width, and
        // columns = 4 gives a four-span grid of match-parent cells.
        if(columns < 2) {
            adapter?.setSize(getChannelViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(getItemDecoration())
        } else {
            adapter?.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            recyclerView.layoutManager = GridLayoutManager(context, columns)
            recyclerView.addItemDecoration(getItemDecoration())
        }
    }

    /**
     * A null header hides the whole header row. Otherwise, tapping the row runs the callback, and
     * a null callback makes the tap do nothing.
     */
    fun setHeader(header: String?, sectionId: String? = null, callback: (() -> Unit)?= null) {
        this.headerTitle = header
        this.sectionId = sectionId
        adapter?.setHeaderTitle(header)
        adapter?.setSectionId(sectionId)

        if(header == null) {
            headerLayout.visibility = View.GONE
        } else {
            headerLayout.visibility = View.VISIBLE

            headerLayout.setOnClickListener {
                callback?.invoke()
            }

            this.header.text = header
        }
    }

    open fun setChannels(channels: List<Channel>) {
        adapter?.setStations(channels, screen, showCategory)
    }

    /**
     * Final, because the init block calls it. Only direct children are visited, so deeper themable
     * views are reached only if a child passes the call on.
     */
    final override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorT)
        this.setBackgroundColor(UIResources.instance.colorB1)
        arrow_imageView.setColorFilter(UIResources.instance.colorT2)
        for(i in 0 until childCount) {
            if(getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }
}
