/*
 * Shows a list of podcasts or radio stations related to one channel or station, fetched from the
 * search API and displayed through a shared search adapter. The fragment's arguments control
 * everything. A "station_id" argument switches to station mode; otherwise "channel_id" is used.
 * "isFromPlayer" picks the adapter's source-screen label and the background colour, and decides
 * whether the list is registered as the player panel's scrollable view. onViewCreated builds the
 * API client and adapter, attaches them to the recycler view, then starts one request, whose
 * disposable is added to the base class's subscriptions.
 */
package com.garmefen.play.ui.channel

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.statistics.v2.V2ScreenName
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.ExploreContentChannel
import com.garmefen.play.ui.main.explore.ExploreContentStation
import com.garmefen.play.ui.main.explore.ExploreItem
import com.garmefen.play.ui.main.explore.NewSearchAdapter
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.toChannel
import com.garmefen.play.ui.toStation
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewChannelRelatedListFragment : NewBaseRecyclerViewFragment() {
    private var adapter: NewSearchAdapter?=null
    private var searchApi: ANRetrofit<SearchApi>? = null
    override fun getTitle(): Nothing? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The client must exist before setStationId or setChannelId run below, because both reach
        // it through safe calls and would otherwise skip the request without error.
        searchApi = ANRetrofit(Common.instance.apiUrl, SearchApi::class.java)
        adapter = NewSearchAdapter(requireContext())
        if (isFromPlayer) {
            adapter?.overrideSourceScreen = V2ScreenName.PLAYER.value
        } else {
            adapter?.overrideSourceScreen = V2ScreenName.PODCAST_DETAIL.value
        }
        adapter?.isRelatedContext = true
        // The same argument choice is repeated at the load step below, so the adapter's parent id
        // and the loaded list always refer to the same item; a missing id becomes an empty string
        // here.
        if (isStationRelated) {
            adapter?.relatedParentId = arguments?.getString("station_id") ?: ""
        } else {
            adapter?.relatedParentId = arguments?.getString("channel_id") ?: ""
        }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.addItemDecoration(
            VerticalSpaceItemDecoration(
                Utils.convertDpToPixel(
                    16
                )
            )
        )
        applyTheme()
        // Station mode wins when both ids are present. For example, newInstance("c1", "s1", false)
        // loads stations related to "s1" and ignores "c1".
        if (isStationRelated) {
            setStationId(arguments?.getString("station_id"))
        } else {
            setChannelId(arguments?.getString("channel_id"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets the player's sliding panel track this list's scrolling, so dragging the list does
        // not move the panel.
        if (isFromPlayer) {
            PlayerFragment.nestedSlidingUpPanelLayout
                ?.setScrollableView(recyclerView)
        }
    }

    private fun setChannelId(channelId: String?) {
        // Without an id no request is made and loading is hidden, leaving the list empty.
        if (channelId == null) {
            hideLoading()
            return
        }
        showLoading()
        searchApi?.service?.getRelatedPodcasts(channelId, 30)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.map { algoliaPodcasts: List<AlgoliaPodcast> ->
                val items = ArrayList<ExploreItem>()
                // The conversion runs on the main thread because map comes after observeOn; only
                // the network call runs on the io scheduler.
                for (algoliaPodcast in algoliaPodcasts) {
                    val channel: Channel = algoliaPodcast!!.toChannel()
                    items.add(ExploreContentChannel(channel))
                }
                items
            }
            ?.subscribe({ data: List<ExploreItem>? ->
                hideLoading()
                // swapData replaces whatever the adapter held; on error the adapter is left
                // unchanged and only the loading state is cleared.
                adapter?.swapData(data!!)
            }) { e: Throwable ->
                e.printStackTrace()
                hideLoading()
            }
            ?.let { subscriptions?.add(it) }
    }

    private fun setStationId(stationId: String?) {
        if (stationId == null) {
            hideLoading()
            return
        }
        showLoading()
        searchApi?.service?.getRelatedStations(stationId, 30)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.map { algoliaStations: List<AlgoliaStation> ->
                val items = ArrayList<ExploreItem>()
                for (algoliaStation in algoliaStations) {
                    val station: Station = algoliaStation!!.toStation()
                    items.add(ExploreContentStation(station))
                }
                items
            }
            ?.subscribe({ data: List<ExploreItem>? ->
                hideLoading()
                adapter?.swapData(data!!)
            }) { e: Throwable ->
                e.printStackTrace()
                hideLoading()
            }
            ?.let { subscriptions?.add(it) }
    }

    /**
     * False when there are no arguments or the flag was never stored.
     */
    val isFromPlayer: Boolean
        get() = arguments?.getBoolean("isFromPlayer") == true

    /**
     * True only if a station id was stored, which newInstance does only for a non-null stationId.
     */
    val isStationRelated: Boolean
        get() = arguments?.getString("station_id") != null

    override fun applyTheme() {
        super.applyTheme()
        // Player and station contexts use the secondary background colour
        view?.setBackgroundColor(
            if (!isFromPlayer && !isStationRelated) UIResources.instance
                .colorB1 else UIResources.instance.colorB2
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.onFragmentChanged()
    }

    companion object {
        fun newInstance(
            channelId: String?,
            stationId: String?,
            isFromPlayer: Boolean
        ): NewChannelRelatedListFragment {
            val fragment = NewChannelRelatedListFragment()
            val bundle = Bundle()
            // Null ids are left out of the bundle rather than stored as null keys, so
            // isStationRelated sees null for an absent station id.
            if (channelId != null) bundle.putString("channel_id", channelId)
            if (stationId != null) bundle.putString("station_id", stationId)
            bundle.putBoolean("isFromPlayer", isFromPlayer)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
