/*
 * Shows recommended channels as a wrapping row of channel cards under a header, inside a
 * FlexboxLayout that is itself the view. initialize subscribes to the fragment's
 * recommended-channels stream, keeps each emitted list in recChannels and redraws through renderUi
 * and setChannels, then asks ChannelsManager to refresh recommendations. Every redraw drops all
 * children after the first and rebuilds the cards from the stored list. clean disposes the
 * subscription and drops the fragment and list references.
 */
package com.garmefen.play.ui.main.explore

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.main.channels.ChannelCardView
import com.garmefen.play.ui.views.Themable
import io.reactivex.disposables.Disposable

class RecommendedChannelsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FlexboxLayout(context, attrs, defStyle), Themable {

    val TAG = this.javaClass.simpleName
    private var fragment: ContentFragment? = null
    private lateinit var header: TextView
    private var recChannels: List<Channel>? = null
    /**
     * Spacing in pixels from the doubled-margin dimension; it is the view's left padding, each
     * card's right margin, and an input to the card width calculation.
     */
    var margin: Int = 0
    private var subscription: Disposable? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.recommended_channels_list, this, true)

        header = findViewById(R.id.header)
        flexWrap = FlexWrap.WRAP
        flexDirection = FlexDirection.ROW
        alignItems = AlignItems.CENTER
        alignContent = AlignContent.FLEX_START
        justifyContent = JustifyContent.FLEX_START

        // Runs while only the inflated layout's children exist, so it colours the header and
        // background; cards added later are not covered by this call.
        applyTheme()
        margin = context.resources.getDimensionPixelSize(R.dimen.zn_margin_double)
        setPadding(margin, 0, 0, 0)
    }


    fun initialize(fragment: ContentFragment) {
        Profiler.instance.start(TAG + ":initialize")
        this.fragment = fragment
        header.text = StringsManager.instance.getString(R.string.an_recommended_shows_title)

        // Each emission replaces recChannels and redraws; errors are only logged. If the
        // observable is null, subscription stays null and nothing is rendered from it.
        subscription = fragment.recommendedChannelsObservable?.subscribe(
                {
                    //updateUI
                    recChannels = it
                    renderUi()
                },
                {
                    Log.e(TAG, "Failed to initialize", it)
                })

        val ds = ChannelsManager.instance
        // The refresh is requested only after the subscription has been stored.
        ds.refreshRecommended()
        Profiler.instance.end(TAG + ":initialize")
    }

    fun renderReplacementView() {
        header.visibility = View.GONE
    }

    fun setChannels(channels: List<Channel>?, screen: Event.ScreenEnum) {
        // Keeps child 0 and removes every child after it, so repeated renders don't stack cards;
        // with a single child the count is 0 and nothing is removed.
        removeViews(1, childCount - 1)

        // An empty list hides the header. A null list takes the else branch, shows the header and
        // adds no cards because the forEach is skipped.
        if (channels != null && channels.isEmpty()) {
            renderReplacementView()
        } else {
            header.visibility = View.VISIBLE
            var cardWidth = Utils.computeCardWidthWithMargin(3.0, margin)
            channels?.forEach {
                val entryView = createEntryView(cardWidth, it, screen)

                // add card view to the list
                val params = LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Each card gets a right margin equal to margin; the left edge of the first card
                // comes from the view's padding.
                params.setMargins(0, 0, margin, 0)
                addView(entryView, params)
            }
        }
    }

    fun renderUi() {
        Profiler.instance.start(TAG + ":renderUi")
        setChannels(recChannels, Event.ScreenEnum.RECOMMENDED)
        Profiler.instance.end(TAG + ":renderUi")
    }


    fun createEntryView(cardWidth: Int, channel: Channel, screen: Event.ScreenEnum): View {

        val entryView = ChannelCardView(context)
        entryView.setSizes(cardWidth)
        entryView.setChannel(channel, screen)
        return entryView
    }

    override fun applyTheme() {
        header.setTextColor(UIResources.instance.colorG)
        setBackgroundColor(UIResources.instance.colorB1)

        // Passes the theme on to every direct child that implements Themable.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Themable) {
                (child as Themable).applyTheme()
            }
        }
    }

    @Suppress("unused")
    fun clean()
    {
        recChannels = null
        fragment = null
        // Disposing stops further emissions from calling renderUi; a second call finds
        // subscription null and only reassigns the nulls.
        subscription?.dispose()
        subscription = null
    }
}
