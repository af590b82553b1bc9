/*
 * Collapsible list, shown in the player, of the streams in the current stream's channel. Tapping
 * the header toggles the rows added after child 0. updateView picks the list, and setStreams
 * rebuilds up to 15 rows around the current stream and resizes the top panel. applyTheme recolours
 * the header, the background and any themable children. initialize sets the header label and keeps
 * the fragment, and clean releases it.
 */
package com.garmefen.play.ui.player

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.views.Themable

import io.reactivex.disposables.Disposable

class PlayerStreamsListView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr), Themable {
    val TAG = javaClass.getSimpleName()
    private var fragment: ContentFragment? = null
    private var subscription: Disposable? = null
    private var header: TextView? = null
    /**
     * Starts collapsed, so rows added by setStreams stay hidden until the header is tapped.
     */
    private var isCollapsed = true
    private var currentChannelId: String? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the layout into this view before the header lookup and applyTheme so both find the
     * inflated views; LayoutTransition animates rows as they appear and disappear.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.player_stream_list, this, true)
        header = findViewById<View>(R.id.header) as TextView
        layoutTransition = LayoutTransition()
        if (header != null) {
            header!!.setOnClickListener(View.OnClickListener { v: View? -> changeCollapse() })
        }
        orientation = VERTICAL
        applyTheme()
    }

    private fun changeCollapse() {
        val visibility = if (isCollapsed) VISIBLE else GONE
        // Index 0 is skipped, matching setStreams, which keeps child 0 and replaces everything
        // after it.
        for (i in 1 until childCount) {
            getChildAt(i).visibility = visibility
        }
        // The icon follows the old state: going from collapsed to expanded shows zn_collapse, and
        // collapsing shows zn_expand.
        val collapsed = isCollapsed
        isCollapsed = !collapsed
        if (header != null) {
            header!!.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    if (!collapsed) R.drawable.zn_expand else R.drawable.zn_collapse,
                    0)
        }
    }

    /**
     * Records the channel ID, then hands setStreams either an empty list for YouTube streams,
     * which hides the header and keeps the short top panel, or the channel's streams.
     */
    fun updateView(stream: Stream?, topPanel: View) {
        currentChannelId = stream?.channel?.id

        if (Utils.isYoutube(stream?.type)) {
            val streams = ArrayList<Stream>()
            setStreams(stream, streams, topPanel)
        } else {
            setStreams(stream, stream?.channel?.streams, topPanel)
        }
    }

    /**
     * Stores the fragment and sets the header label from StringsManager, timed by Profiler under
     * this class's simple name; header must already exist from init.
     */
    fun initialize(fragment: ContentFragment) {
        Profiler.getInstance().start("$TAG:initialize")
        this.fragment = fragment
        header!!.text = StringsManager.getInstance().getString(R.string.an_episodes)
        Profiler.getInstance().end("$TAG:initialize")
    }

    private fun setStreams(currentStream: Stream?, streams: List<Stream>?, topPanel: View) {
        // Drops all earlier rows but keeps child 0, so repeated updates never stack rows.
        removeViews(1, childCount - 1)
        try {
            val lp = topPanel.layoutParams as ConstraintLayout.LayoutParams
            val length = if (streams == null) 0 else streams.size
            // With no list, or a single stream, the header hides and the top panel takes its
            // normal height before the method returns.
            if (length == 0 || length == 1) {
                header!!.visibility = GONE
                lp.height = topPanel.context.resources.getDimensionPixelSize(R.dimen.player_top_panel_height)
                return
            } else {
                header!!.visibility = VISIBLE
                lp.height = topPanel.context.resources.getDimensionPixelSize(R.dimen.player_top_panel_height_expanded)
            }
            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            var startIdx: Int
            val idx = streams?.indexOf(currentStream)
            startIdx = idx ?: 0
            // Near the end of the list, the window starts 10 earlier: with 30 streams and the
            // current one at 25, it starts at 15 and shows rows 15–29.
            if (startIdx != -1) {
                if (length - startIdx < 10) {
                    startIdx -= 10
                    if (startIdx < 0) {
                        startIdx = 0
                    }
                }
            } else {
                // A current stream that is not in the list starts the window at the first row.
                startIdx = 0
            }
            var endIdx = streams?.size ?: (startIdx + 1)
            // Caps the window at 15 rows: with 30 streams and the current one at 3, 27 remain (≥
            // 10), so the start stays 3 and the end becomes 18.
            if (endIdx - startIdx > 15) {
                endIdx = startIdx + 15
            }
            streams?.subList(startIdx, endIdx)?.forEach {
                @SuppressLint("ViewConstructor") val item = PlayerStreamView(context)
                header!!.visibility = VISIBLE
                val height = resources.getDimensionPixelSize(R.dimen.stream_row_height)
                val params = LayoutParams(LayoutParams.MATCH_PARENT, height)
                params.setMargins(margin, 0, margin, 0)
                item.setStream(it)
                // New rows follow the current collapse state, so a collapsed list stays collapsed
                // after an update.
                if (isCollapsed) {
                    item.visibility = GONE
                }
                addView(item, params)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Gives the header text and its compound drawables colorT and the background colorB1, then
     * themes every Themable child in turn.
     */
    override fun applyTheme() {
        header!!.setTextColor(UIResources.getInstance().colorT)
        val drawables = header!!.compoundDrawables
        if (drawables != null) {
            for (drawable in drawables) {
                drawable?.setTint(UIResources.getInstance().colorT)
            }
        }

        setBackgroundColor(UIResources.getInstance().colorB1)

        for (i in 0 until childCount) {
            if (getChildAt(i) is Themable) {
                (getChildAt(i) as Themable).applyTheme()
            }
        }
    }

    /**
     * Clears the fragment reference and disposes the subscription if one is held.
     */
    fun clean() {
        // unsubscribe
        fragment = null
        if (subscription != null) {
            subscription!!.dispose()
        }
        subscription = null
    }
}
