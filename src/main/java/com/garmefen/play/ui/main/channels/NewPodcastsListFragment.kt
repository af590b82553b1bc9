/*
 * Shows podcast streams under three filter choices, each fed by a different inherited observable.
 * The starting choice comes from the fragment arguments and defaults to 1, which is SUBSCRIBED.
 * Picking another choice stores its index and reloads the list. Each load empties the list, clears
 * earlier subscriptions and then subscribes to one source on the main thread. The two channel
 * sources become a list of streams by taking the first stream of every channel that has at least
 * one.
 */
package com.garmefen.play.ui.main.channels

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.main.explore.VerticalSpaceItemDecoration
import com.garmefen.play.ui.views.Choice
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment
import com.garmefen.play.ui.onFragmentChanged
import io.reactivex.android.schedulers.AndroidSchedulers

class NewPodcastsListFragment : NewBaseRecyclerViewFragment() {

    private var adapter: NewPodcastsListAdapter? = null

    override fun getTitle(): String {
        return StringsManager.getInstance().getString(R.string.an_podcasts)
    }

    /**
     * The default of 1 equals SUBSCRIBED.
     */
    private var selectedPosition:Int = 1;

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.getInstance().start("NewPodcastsListFragment:onViewCreated")
        // If the arguments are missing or lack the key, the value falls back to 1.
        selectedPosition = arguments?.getInt(SELECTED_POSITION, 1) ?: 1
        adapter = NewPodcastsListAdapter(ArrayList())
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.addItemDecoration(VerticalSpaceItemDecoration(Utils.convertDpToPixel(16)))
        // The choices are listed in the same order as the constants 0, 1 and 2, so the index
        // reported on selection maps straight onto a when branch in loadStation.
        setupChoices(
            listOf<Choice>(
                Choice(StringsManager.getInstance().getString(R.string.an_new_episodes_filter)),
                Choice(StringsManager.getInstance().getString(R.string.an_subscribed_filter)),
                Choice(StringsManager.getInstance().getString(R.string.an_recommended_filter))
            ), selectedPosition, false) { selectedItem, index ->
            selectedPosition = index!!
            loadStation()
        }
        loadStation()
        applyTheme()
        Profiler.getInstance().end("NewPodcastsListFragment:onViewCreated")
    }

    companion object {

        private const val SELECTED_POSITION = "selectedPosition"
        /**
         * These values are used both as choice indexes and as the argument passed to newInstance;
         * for example, newInstance(2) opens on the recommended filter.
         */
        const val NEW_EPISODES = 0
        const val SUBSCRIBED = 1
        const val RECOMMENDED = 2

        fun newInstance(selectedPosition: Int): NewPodcastsListFragment {
            val fragment = NewPodcastsListFragment()
            val bundle = Bundle()
            bundle.putInt(SELECTED_POSITION, selectedPosition)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private fun loadStation() {

        Profiler.getInstance().start("NewPodcastsListFragment:loadStations")

        showLoading()
        adapter?.setStreams(emptyList())
        subscriptions?.clear()
        // Any value other than 0, 1 or 2 matches no branch, so no source is subscribed and the
        // list stays empty.
        when(selectedPosition){
            NEW_EPISODES -> this.newEpisodesObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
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
            SUBSCRIBED -> this.favoriteChannelsObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { channels ->
                    Log.d(TAG, "channelsFiltered channels: ${channels.size}")
                    // Keeps only channels whose stream list is non-null and non-empty; for
                    // example, channels with 3, 0 and null streams reduce to the first channel
                    // alone.
                    val channelsFiltered = channels.filter { (it.streams?.size ?: 0) > 0 }
                    Log.d(TAG, "channelsFiltered: ${channelsFiltered.size}")
                    // first() cannot fail here, because the filter above removed channels with no
                    // streams; each channel therefore contributes exactly one row.
                    val streams = channelsFiltered.map {it.streams?.first()!!}
                    Log.d(TAG, "channelsFiltered: streams${streams.size}")
                    adapter?.setStreams(streams)
                    hideLoading()
                }
            ) { throwable ->
                throwable.printStackTrace()
                hideLoading()
            }?.let {
                subscriptions?.add(it)
            }
            // Same reduction as the subscribed branch, without the logging.
            RECOMMENDED -> this.recommendedChannelsObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { channels ->
                    val channelsFiltered = channels.filter { (it.streams?.size ?: 0) > 0 }
                    val streams = channelsFiltered.map {it.streams?.first()!!}
                    adapter?.setStreams(streams)
                    hideLoading()
                }
            ) { throwable ->
                throwable.printStackTrace()
                hideLoading()
            }?.let {
                subscriptions?.add(it)
            }

        }

        Profiler.getInstance().end("NewPodcastsListFragment:loadStations")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity is told about the change only while the fragment is still attached to one.
        activity?.let { onFragmentChanged(it) }
    }
}
