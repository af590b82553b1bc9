/*
 * A vertical LinearLayout that inflates a header row above a RecyclerView and shows a list of
 * Stream items through a NewPodcastsListAdapter. The constructor inflates the layout, caches the
 * child views and applies the theme. A subclass must then call init(screen) to attach the adapter,
 * padding, layout manager and item decoration; until then setStreams does nothing. Subclasses can
 * change the padding and spacing through the open getter hooks, and setHeader controls whether the
 * header row shows and what a click on it does.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.views.Themable

open class NewPodcastsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), Themable {

    val TAG = javaClass.simpleName
    private lateinit var header: TextView
    private lateinit var live_imageView: ImageView
    private lateinit var arrow_imageView: ImageView

    private lateinit var headerLayout: View
    lateinit var recyclerView: RecyclerView
    private var adapter: NewPodcastsListAdapter? = null

    private var screen: Event.ScreenEnum? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.new_listview_with_header, this, true)
        // This colour is replaced by colorB1 when applyTheme runs at the end of this block.
        setBackgroundColor(Color.RED)
        // This starts the live icon as visible; setHeader later shows or hides it from its
        // showLive argument.
        findViewById<View>(R.id.live_imageView).visibility = View.VISIBLE
        headerLayout = findViewById(R.id.headerLayout)
        header = headerLayout.findViewById(R.id.header)
        live_imageView = headerLayout.findViewById(R.id.live_imageView)
        arrow_imageView = headerLayout.findViewById(R.id.arrow_imageView)
        recyclerView = findViewById(R.id.recyclerView)

        orientation = VERTICAL
        applyTheme()
    }

    open fun renderReplacementView() {
        header.visibility = View.GONE
    }

    open fun getPaddingVertical(): Int {
        return 0
    }

    open fun getPaddingHorizontal(): Int {
        return 0
    }

    /**
     * Each call replaces the adapter with an empty one and appends another item decoration,
     * because addItemDecoration adds rather than replaces. The screen value given here is passed
     * to the adapter with every later setStreams call.
     */
    protected fun init(screen: Event.ScreenEnum? = null) {
        this.screen = screen

        adapter = NewPodcastsListAdapter(mutableListOf())

        recyclerView.adapter = adapter
        // Both sides on each axis use the same hook value, and each hook returns 0 unless a
        // subclass overrides it.
        recyclerView.setPadding(
            getPaddingHorizontal(),
            getPaddingVertical(),
            getPaddingHorizontal(),
            getPaddingVertical()
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(getItemDecoration())
    }

    open fun getItemDecoration() :RecyclerView.ItemDecoration {
        return VerticalSpaceItemDecoration(Utils.convertDpToPixel(16))
    }

    /**
     * A null header hides the whole header row, and with it the live icon and the arrow. A
     * non-null header shows the row and makes it clickable even when callback is null, in which
     * case a click does nothing.
     */
    fun setHeader(header: String?, showLive: Boolean, callback: (() -> Unit)? = null) {
        if (header == null) {
            headerLayout.visibility = View.GONE
        } else {
            headerLayout.visibility = View.VISIBLE
            headerLayout.setOnClickListener {
                callback?.invoke()
            }
            live_imageView.visibility = if (showLive) View.VISIBLE else View.GONE
            this.header.text = header
        }

        // This only ever hides the arrow. Nothing here sets it back to visible, so once a call
        // without a callback hides it, it stays hidden. The check runs even when header is null.
        if (callback == null) {
            arrow_imageView.visibility = View.GONE
        }
    }

    /**
     * The adapter is null before init runs, so this call is silently dropped until then.
     */
    open fun setStreams(podcasts: List<Stream>) {
        adapter?.setStreams(podcasts, screen)
    }

    /**
     * Colours come from the UIResources singleton. Each direct child that is Themable is themed
     * too; deeper descendants are reached only if those children forward the call themselves.
     */
    final override fun applyTheme() {
        header.setTextColor(UIResources.getInstance().colorT)
        setBackgroundColor(UIResources.getInstance().colorB1)
        arrow_imageView.setColorFilter(UIResources.getInstance().colorT2)

        val count = childCount
        for (i in 0 until count) {
            if (getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }

}
