/*
 * Lists downloaded streams, split into two tabs: those never played (lastPlayingTime is null) and
 * those played at least once. The starting tab comes from the "selectedPosition" argument set by
 * newInstance. onViewCreated builds the adapter and the choice bar, then calls loadStation. Each
 * tab change stores the new index and calls loadStation again, which empties the list, shows
 * loading, maps the downloaded ids to streams and keeps those matching the current tab.
 */
package com.garmefen.play.ui.main.downloads

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.channels.NewPodcastsListAdapter
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.views.Choice
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment

class NewDownloadsListFragment : NewBaseRecyclerViewFragment() {

    private var adapter: NewPodcastsListAdapter? = null
    /**
     * Index of the active filter, compared with UNLISTENED and LISTENED in loadStation to choose
     * which streams to keep.
     */
    private var selectedPosition: Int = 0

    companion object {
        /**
         * These values double as indexes into the choice list built in onViewCreated, so the
         * unlistened choice must stay first and the listened choice second.
         */
        const val UNLISTENED = 0
        const val LISTENED = 1

        /**
         * The default of 0 opens the unlistened tab, and the key must match the one read in
         * onViewCreated.
         */
        fun newInstance(selectedPosition: Int = 0): NewDownloadsListFragment {
            val fragment = NewDownloadsListFragment()
            val bundle = Bundle()
            bundle.putInt("selectedPosition", selectedPosition)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getTitle(): String {
        return StringsManager.instance.getString(R.string.an_downloads)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Profiler.instance.start("NewPodcastsListFragment:onViewCreated")

        // Falls back to UNLISTENED when the fragment has no arguments, for example when it is
        // created without newInstance.
        selectedPosition = arguments?.getInt("selectedPosition", UNLISTENED) ?: UNLISTENED

        adapter = NewPodcastsListAdapter(mutableListOf())
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(Utils.convertDpToPixel(16)))

        // The callback index i is stored directly as the new filter before reloading, which relies
        // on the choices being listed in UNLISTENED, LISTENED order.
        setupChoices(listOf(
        Choice(StringsManager.instance.getString(R.string.an_unlistened_filter)),
        Choice(StringsManager.instance.getString(R.string.an_listened_filter))
        ), selectedPosition, false) { selectedItem, i ->
        selectedPosition = i!!
        loadStation()
        }

        loadStation()
        applyTheme()

        Profiler.instance.end("NewPodcastsListFragment:onViewCreated")
    }

    private fun loadStation() {
        Profiler.instance.start("NewPodcastsListFragment:loadStations")

        showLoading()

        // Empties the list first so the previous tab's items are not shown while the new load
        // runs.
        adapter?.setStreams(listOf())

        subscriptions?.clear()

        if (selectedPosition == UNLISTENED) {
            subscriptions?.add(DownloadManager.instance.downloadedStreams.flatMap {
                getStreamsObservableByAlphaNumericIdList(it)
            }.subscribe({
                // A stream whose lastPlayingTime is null has never been played, so it counts as
                // unlistened.
                adapter?.setStreams(it.filter { it.lastPlayingTime == null })
                hideLoading()
            }, {
                Log.w(TAG, "failed to load channels")
                it.printStackTrace()
                hideLoading()
            }))
        } else if (selectedPosition == LISTENED) {
            subscriptions?.add(DownloadManager.instance.downloadedStreams.flatMap {
                getStreamsObservableByAlphaNumericIdList(it)
            }.subscribe({
                adapter?.setStreams(it.filter { it.lastPlayingTime != null })
                hideLoading()
            }, {
                Log.w(TAG, "failed to load channels")
                it.printStackTrace()
                hideLoading()
            }))
        }

        Profiler.instance.end("NewPodcastsListFragment:loadStations")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips the notification when the fragment is no longer attached to an activity.
        onFragmentChanged(activity ?: return)
    }
}
