/*
 * Supplies the three pages of a channel or station screen to a ViewPager2, and picks which page
 * sits at each position from two things: whether a station id was given, and whether the screen
 * was opened from the player. getFragmentFromPosition turns a position into one of the companion
 * keys. createFragment and onTabPositionSelected both dispatch on that key, so they always agree
 * on page order. Each created page is kept in a field so that release can reach it and tab
 * selection can hand its list to the player's sliding panel.
 */
package com.garmefen.play.ui.channel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garmefen.play.ui.player.PlayerFragment

/***  Channel Fragment Related View Pagers...***/
class ViewPagerAdapter(
    activity: FragmentActivity,
    private val channelId: String?,
    private val stationId: String?,
    private val isFromPlayer: Boolean = false
) : FragmentStateAdapter(activity) {

    /**
     * Each field holds the latest page of its kind built by createFragment and stays null until
     * ViewPager2 first asks for that position; a later createFragment call for the same position
     * replaces it.
     */
    private var newAboutFragment: NewAboutFragment? = null
    private var newChannelPodcastsListFragment: NewChannelPodcastsListFragment? = null
    private var newChannelRelatedListFragment: NewChannelRelatedListFragment? = null
    private var newStationPodcastsListFragment: NewStationPodcastsListFragment? = null


    override fun getItemCount(): Int {
        return 3
    }

    /**
     * True for any non-null stationId, including an empty one, and it wins over isFromPlayer at
     * position 1.
     */
    val isStation: Boolean get() = (stationId != null)

    /**
     * Positions outside 0..2 map to null and reach the else branch, which throws.
     */
    override fun createFragment(position: Int): Fragment {
        return when (getFragmentFromPosition(position)) {
            EPISODES_FRAGMENT -> episodesPodcastsFragment()
            ABOUT_FRAGMENT -> aboutFragment()
            PODCAST_FRAGMENT -> newStationPodcastsListFragment()
            RELATED_FRAGMENT -> relatedFragment()
            else -> {
                throw IllegalArgumentException("Unexpected position $position")
            }
        }
    }

    private fun episodesPodcastsFragment(): Fragment {
        val fragment = NewChannelPodcastsListFragment.newInstance(
            channelId,
            isFromPlayer = isFromPlayer
        )
        newChannelPodcastsListFragment = fragment
        return fragment!!
    }

    private fun aboutFragment(): Fragment {
        val fragment = NewAboutFragment.newInstance(channelId, stationId, isFromPlayer)
        newAboutFragment = fragment
        return fragment!!
    }

    private fun relatedFragment(): Fragment {
        val fragment = NewChannelRelatedListFragment.newInstance(channelId, stationId, isFromPlayer)
        newChannelRelatedListFragment = fragment
        return fragment!!
    }

    private fun newStationPodcastsListFragment(): Fragment {
        val fragment = NewStationPodcastsListFragment.newInstance(stationId)
        newStationPodcastsListFragment = fragment
        return fragment!!
    }

    /**
     * Only pages that have already been created are reached; fields still null are skipped by the
     * safe calls.
     */
    fun release() {
        newChannelPodcastsListFragment?.release()
        newAboutFragment?.release()
        newChannelRelatedListFragment?.release()
    }

    /**
     * Hands the selected page's list to the player's sliding panel as its scrollable view.
     * ABOUT_FRAGMENT has no branch, so selecting it leaves the previous scrollable view in place.
     * Nothing happens if the page, its list or the panel is still null.
     */
    fun onTabPositionSelected(position: Int) {
        when (getFragmentFromPosition(position)) {
            EPISODES_FRAGMENT -> {
                newChannelPodcastsListFragment?.recyclerView?.let {
                    PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(it)
                }
            }
            PODCAST_FRAGMENT -> {
                newStationPodcastsListFragment?.recyclerView?.let {
                    PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(it)
                }
            }
            RELATED_FRAGMENT -> {
                newChannelRelatedListFragment?.recyclerView?.let {
                    PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(it)
                }
            }
        }
    }


    /**
     * For a station (stationId set) the order is About, station podcasts, Related. Opened from the
     * player without a station, it is About, episodes, Related. Otherwise it is episodes, About,
     * Related.
     */
    fun getFragmentFromPosition(position: Int): String? {
        when (position) {
            0 -> {
                if (isFromPlayer || isStation) {
                    return ABOUT_FRAGMENT
                }
                return EPISODES_FRAGMENT
            }
            1 -> {
                if (isStation) {
                    return PODCAST_FRAGMENT
                } else if (isFromPlayer) {
                    return EPISODES_FRAGMENT
                }
                return ABOUT_FRAGMENT
            }
            2 -> return RELATED_FRAGMENT
            else -> return null
        }

    }

    /**
     * These keys are only compared by value in the when branches above, so they just need to be
     * distinct from each other.
     */
    companion object {
        const val EPISODES_FRAGMENT = "NewChannelPodcastsListFragment"
        const val ABOUT_FRAGMENT = "NewAboutFragment"
        const val RELATED_FRAGMENT = "NewChannelRelatedListFragment"
        const val PODCAST_FRAGMENT = "PodcastListFragment"
    }
}
