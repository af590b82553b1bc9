/*
 * Inflates a tab strip above a ViewPager2 and links them with a TabLayoutMediator that labels each
 * tab from the adapter's fragment type at that position. init must be called after construction to
 * create the adapter. A repeat call detaches the old mediator and releases the old adapter before
 * replacing both. Tab selections go to the adapter by position, and applyTheme recolours selected
 * and unselected tab text.
 */
package com.garmefen.play.ui.channel

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garmefen.play.R
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.views.Themable

class ChannelDetailsView : LinearLayout, Themable, TabLayout.OnTabSelectedListener {

    val TAG = "ChannelDetailsView"
    var viewPagerAdapter: ViewPagerAdapter? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    val tabLayout : TabLayout
    val viewPager : ViewPager2

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with attachToRoot true adds the layout's children directly into this
        // LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.channel_details, this, true)
        orientation = VERTICAL

        // Both vals must be assigned here, and the casts fail at construction if the layout lacks
        // these views.
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager2
        tabLayout = findViewById(R.id.tabLayout) as TabLayout
    }


    fun init(activity: FragmentActivity, channelId: String?, stationId:String?, isFromPlayer:Boolean = false) {
        // Swiping between pages is turned off when opened from the player.
        viewPager.isUserInputEnabled = !isFromPlayer
        // The old mediator and adapter are detached and released first so they stop driving these
        // views once replaced.
        tabLayoutMediator?.detach()
        viewPagerAdapter?.release()
        viewPagerAdapter = ViewPagerAdapter(activity, channelId, stationId, isFromPlayer)
        viewPager.adapter = viewPagerAdapter
        // Removing before adding keeps repeated init calls from registering this listener twice.
        tabLayout.removeOnTabSelectedListener(this)
        tabLayout.addOnTabSelectedListener(this)

        // Labels come from matching the adapter's type string for each position; an unmatched type
        // gives an empty label.
        tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            val type = viewPagerAdapter?.getFragmentFromPosition(pos)
            tab.text = when (type) {
                NewAboutFragment::class.java.simpleName -> {
                    StringsManager.getInstance().getString(R.string.an_about)
                }
                ViewPagerAdapter.PODCAST_FRAGMENT -> {
                    StringsManager.getInstance().getString(R.string.an_podcasts)
                }
                NewChannelPodcastsListFragment::class.java.simpleName -> {
                    StringsManager.getInstance().getString(R.string.an_episodes)
                }
                NewChannelRelatedListFragment::class.java.simpleName -> {
                    StringsManager.getInstance().getString(R.string.an_related)
                }
                else -> {
                    ""
                }
            }
        }
        // Attaching builds the tabs from the adapter already set on viewPager, so that assignment
        // must come first.
        tabLayoutMediator?.attach()

        // The refresh runs only when a station id is given, and its callback does nothing.
        if(stationId != null){
            StationsManager.getInstance().refreshStation(stationId){
            }
        }
    }


    override fun applyTheme() {
        // The state arrays pair by index: state_selected gets colorT and the negated state, not
        // selected, gets colorT2.
        tabLayout.setTabTextColors(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected), intArrayOf(
                        -android.R.attr.state_selected
                    )
                ), intArrayOf(
                    UIResources.getInstance().colorT,
                    UIResources.getInstance().colorT2
                )
            )
        )
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Log.d(TAG, "onTabSelected ${tab?.position}")
        // A null tab is treated as position 0.
        viewPagerAdapter?.onTabPositionSelected(tab?.position ?: 0)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

}
