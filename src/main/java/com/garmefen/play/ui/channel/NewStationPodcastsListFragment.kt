/*
 * Shows a station's channels as a spaced vertical list, set up to scroll inside the player's
 * sliding panel. Once the view exists, the station is loaded by the id from the arguments. Each
 * channel is wrapped in ExploreContentChannelRealm and swapped into the adapter. If no station
 * observable is available yet, the fragment waits for StationUpdatedEvent and retries the whole
 * load.
 */
package com.garmefen.play.ui.channel

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Utils
import com.garmefen.play.data.bus.StationUpdatedEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.explore.ExploreContentChannelRealm
import com.garmefen.play.ui.main.explore.NewSearchAdapter
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.player.PlayerFragment
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class NewStationPodcastsListFragment : NewBaseRecyclerViewFragment(){
    companion object {
        /**
         * Every instance made here gets isFromPlayer set to true, so the player background and
         * panel scroll hookup always apply.
         */
        fun newInstance(id: String?): NewStationPodcastsListFragment {
            val fragment = NewStationPodcastsListFragment()
            val args = Bundle()
            args.putString("id", id)
            args.putBoolean("isFromPlayer", true)
            fragment.arguments = args
            return fragment
        }
    }


    private var stationId: String? = null
    private var adapter: NewSearchAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NewSearchAdapter(requireContext())

        // Registers this list as the panel's scrollable view; onResume repeats it because the
        // panel is reached through PlayerFragment, not owned by this fragment.
        PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(recyclerView)
        recyclerView?.adapter = adapter
        recyclerView?.clearOnScrollListeners()
        recyclerView?.requestDisallowInterceptTouchEvent(false)

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(Utils.convertDpToPixel(16)))

        applyTheme()


        // Loading runs last because its success callback needs the adapter created above.
        setStationId(arguments?.getString("id"))
    }

    override fun applyTheme() {
        super.applyTheme()
        if(isFromPlayer())
            view?.setBackgroundColor(UIResources.getInstance().colorB2)
    }

    override fun getTitle(): Nothing? {
        return null
    }

    /**
     * A missing argument counts as false.
     */
    private fun isFromPlayer(): Boolean =  arguments?.getBoolean("isFromPlayer") == true

    private fun setStationId(stationId: String?) {
        this.stationId = stationId
        showLoading()

        loadStationFromId()
    }

    private fun loadStationFromId() {
        // Dropping earlier subscriptions also removes a pending StationUpdatedEvent listener, so
        // retries never stack listeners.
        subscriptions?.clear()
        if (stationId != null) {
            var disposable: Disposable? = null
            val stationObservable = getStationObservable(stationId!!)
            if (stationObservable != null) {
                disposable = stationObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Null channels leave the adapter's current data untouched, but loading is
                        // still hidden below.
                        if (it.channels != null) {
                            val channels = ArrayList<ExploreContentChannelRealm>()
                            it.channels?.forEach {
                                channels.add(ExploreContentChannelRealm(it))
                            }
                            adapter?.swapData(channels)
                        }

                        hideLoading()
                    }, {
                        // Errors are only logged, and the loading state ends as on success.
                        it.printStackTrace()
                        hideLoading()
                    })
                disposable?.let { subscriptions?.add(it) }
            }

            // No station available yet: retry once the station gets updated
            if (disposable == null) {
                // Each StationUpdatedEvent reruns the load, which first clears this listener and
                // re-adds it only while the station is still missing; errors on this stream are
                // ignored.
                subscriptions?.add(
                    UIEventBus.getInstance().observeEvents(StationUpdatedEvent::class.java).observeOn(
                        AndroidSchedulers.mainThread()
                    )
                        .subscribe({
                            loadStationFromId()
                        }, {
                        })
                )
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The host activity is notified only while the fragment is still attached.
        activity?.let { onFragmentChanged(it) }
    }

    override fun onResume() {
        super.onResume()
        if(isFromPlayer())
            PlayerFragment.nestedSlidingUpPanelLayout?.setScrollableView(recyclerView)
    }
}
