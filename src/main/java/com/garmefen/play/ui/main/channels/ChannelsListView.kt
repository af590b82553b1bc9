/*
 * Shows a header above a container of channel cards and rebuilds the cards on each setChannels
 * call. Every card has a width from Utils.computeCardWidth(2.5) and side margins. Subclasses can
 * override renderReplacementView and createEntryView to change the empty state and the card view,
 * while applyTheme stays final.
 */
package com.garmefen.play.ui.main.channels

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

open class ChannelsListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr),
    Themable {

    val TAG = javaClass.simpleName
    private var header: TextView
    private var channels_container: ViewGroup

    init {
        LayoutInflater.from(context).inflate(R.layout.channels_list, this, true)
        header = findViewById(R.id.header)
        channels_container = findViewById(R.id.channels_container)
        orientation = VERTICAL

        applyTheme()

    }

    open fun renderReplacementView(){
        header.visibility = View.GONE
    }

    /**
     * Existing cards are cleaned and removed first. An empty list hides the header through
     * renderReplacementView; a null list shows the header and adds no cards.
     */
    open fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum){
        var at = 0
        val childCount = channels_container.childCount
        while (at < childCount) {
            // Each child is cast to ChannelCardView to reach its holder's clean, so
            // createEntryView overrides must keep returning that type.
            val channelCardView = channels_container.getChildAt(at) as ChannelCardView
            channelCardView.viewHolder.clean()
            at++
        }
        channels_container.removeAllViews()
        if (channels != null && channels.isEmpty()) {
            renderReplacementView()
        } else {
            header.visibility = View.VISIBLE
            val margins = context.resources.getDimensionPixelSize(R.dimen.zn_margin)
            val sz = Utils.computeCardWidth(2.5)
            if(channels != null){
                for (channel in channels){
                    val view = createEntryView(sz,channel, screen)
                    // Width is sz, height wraps the content, and zn_margin is applied to left and
                    // right only.
                    val lp = LayoutParams(sz,LayoutParams.WRAP_CONTENT)
                    lp.setMargins(margins, 0, margins,0)
                    channels_container.addView(view,lp)
                }
            }
        }
    }

    open fun createEntryView(cardSize: Int, channel: Channel, screen: Event.ScreenEnum): View {
        val view = ChannelCardView(context)
        view.setChannel(channel,screen)
        view.setSizes(cardSize)
        return view
    }

    /**
     * Only direct children of this layout are checked for Themable; cards inside
     * channels_container are not visited by this loop.
     */
    final override fun applyTheme() {
        header.setTextColor(UIResources.getInstance().colorG)
        setBackgroundColor(UIResources.getInstance().colorB1)
        val childCount = childCount
        var at = 0
        while (at < childCount) {
            val childAt = getChildAt(at)
            if (childAt is Themable) {
                childAt.applyTheme()
            }
            at++
        }
    }
}
