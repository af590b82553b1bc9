/*
 * Shows the user's recently played podcast streams as a vertical list of rows. When the view is
 * created, the fragment attaches an empty adapter, a linear layout and 16dp row spacing, then
 * loads the data. Loading subscribes to the inherited recent-podcasts observable and delivers
 * results on the main thread. The loading indicator stays up until the first success or error.
 * When the fragment is destroyed, the activity is notified through onFragmentChanged.
 */
package com.garmefen.play.ui.main.channels

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment
import com.garmefen.play.ui.onFragmentChanged
import io.reactivex.android.schedulers.AndroidSchedulers

class NewHistoryPodcastsListFragment : NewBaseRecyclerViewFragment() {

    private var adapter: NewPodcastsListAdapter? = null

    override fun getTitle(): String {
        return StringsManager.getInstance().getString(R.string.an_history)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("NewHistoryPodcastsListFragment:onViewCreated")
        adapter = NewPodcastsListAdapter(ArrayList())
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(Utils.convertDpToPixel(16)))
        // Runs after the adapter is assigned, because loadStation works on the adapter through
        // null-safe calls and would otherwise do nothing to the list.
        loadStation()
        applyTheme()
        Profiler.getInstance().end("NewHistoryPodcastsListFragment:onViewCreated")
    }

    companion object {
        fun newInstance(): NewHistoryPodcastsListFragment {
            val fragment = NewHistoryPodcastsListFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private fun loadStation() {

        Profiler.getInstance().start("NewHistoryPodcastsListFragment:loadStations")

        showLoading()
        // Empties the rows and drops earlier subscriptions first, so a reload never shows stale
        // streams alongside new ones.
        adapter?.setStreams(emptyList())
        subscriptions?.clear()

        this.recentPodcastsObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { streams ->
                adapter?.setStreams(streams)
                hideLoading()
            }
        ) { throwable ->
            throwable.printStackTrace()
            hideLoading()
        }?.let {
            subscriptions?.add(it)
        }


        Profiler.getInstance().end("NewHistoryPodcastsListFragment:loadStations")
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let { onFragmentChanged(it) }
    }
}
