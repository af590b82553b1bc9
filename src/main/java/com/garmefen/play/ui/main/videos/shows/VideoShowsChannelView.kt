/*
 * Shows one channel as a header line followed by a row of video stream cards, and hides itself
 * when the channel has no streams. The constructor inflates the layout and looks up the header and
 * container. initialize subscribes to the fragment's observable for the given channel id, and each
 * emitted channel triggers a full rebuild in renderUi. Clicking the header posts an
 * OpenChannelEvent for the channel that was shown. clean ends the subscription so later emissions
 * no longer re-render.
 */
package com.garmefen.play.ui.main.videos.shows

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
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.home.LiveStreamEntry
import com.garmefen.play.ui.main.home.VideoStreamEntry
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class VideoShowsChannelView : LinearLayout, Themable, View.OnClickListener {

    val TAG = javaClass.simpleName;

    private var header: TextView? = null
    private var streams_container: ViewGroup? = null

    private var subscription: Disposable? = null

    private var fragment: ContentFragment? = null
    private var channel: Channel? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(
            R.layout.video_shows_channel_view,
            this,
            true
        )
        // These lookups must come before applyTheme, because applyTheme dereferences
        // streams_container with !! and would throw if it were still null.
        header = findViewById(R.id.header) as TextView?
        streams_container = findViewById(R.id.streams_container) as ViewGroup?
        applyTheme()

        orientation = VERTICAL
    }

    /**
     * Sets the header colour, then re-themes only those container children that are
     * LiveStreamEntry instances; any other child is left alone.
     */
    override fun applyTheme() {
        header?.setTextColor(UIResources.getInstance().colorG)
        for (i in 0 until streams_container!!.childCount) {
            if (streams_container?.getChildAt(i) is LiveStreamEntry) {
                (streams_container?.getChildAt(i) as LiveStreamEntry).applyTheme()
            }
        }
    }

    /**
     * The earlier subscription is disposed before the new one is made, so on repeated calls only
     * the latest channel id drives rendering.
     */
    fun initialize(channelId: String, contentFragment: ContentFragment) {
        this.fragment = contentFragment
        ChannelsManager.getInstance().refreshChannel(channelId)
        subscription?.dispose()
        subscription = contentFragment.getChannelObservable(channelId)?.subscribe({ it ->
            this.channel = it
            renderUi()
        }, { e->
            Log.e(TAG, "Failed to initialize", e)
        });

    }

    private fun renderUi() {
        Profiler.getInstance().start("$TAG:renderUi")
        // The view is hidden when there is no channel yet, when its stream list is null, or when
        // that list is empty.
        if (channel == null || channel?.streams == null || channel?.streams!!.isEmpty()) {
            setVisibility(View.GONE)
        } else {
            setVisibility(View.VISIBLE)
            header?.setText(channel?.name!!.toUpperCase() + " > ")
            header?.setOnClickListener(this)

            // The old entries are cleared so that each emission rebuilds the row instead of adding
            // to it.
            streams_container?.removeAllViewsInLayout()

            val scrollElementWidth = Utils.computeRecentVideoStreamWidth()
            // The height is 73% of the width, truncated toward zero; for example, a width of 300
            // gives 219.
            val scrollElementHeight = (scrollElementWidth * 0.73F).toInt()
            val margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
            for ((index, stream) in channel?.streams!!.withIndex()) {
                Log.d(TAG, "addView")
                val streamView = VideoStreamEntry(context)
                val lp = LinearLayout.LayoutParams(scrollElementWidth, scrollElementHeight)
                // Only the first card gets a left margin, and every card except the last gets a
                // right margin. With 3 streams the (left, right) margins are (m, m), (0, m), (0,
                // 0); a single stream gets (m, 0).
                lp.setMargins(
                    if (index == 0) margin else 0,
                    0,
                    if (channel?.streams!!.size > 1) {
                        if (index < channel?.streams!!.size - 1) {
                            margin
                        } else 0
                    } else 0,
                    0
                )
                streamView.setStream(stream, true)
                streams_container?.addView(streamView, lp)
            }
        }

        Profiler.getInstance().end("$TAG:renderUi")
    }

    override fun onClick(v: View?) {
        // This listener is attached only in renderUi's non-empty branch, so it posts the id of the
        // channel that was rendered.
        UIEventBus.getInstance().post(OpenChannelEvent(channel!!.id!!))
    }

    /**
     * Disposing the subscription stops further emissions from calling renderUi, and the fragment
     * reference is released.
     */
    fun clean() {
        channel = null

        subscription?.dispose()
        subscription = null

        fragment = null
    }


}
