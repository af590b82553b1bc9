/*
 * Shows the worldwide top stations as a three-column grid in the shared recycler-view fragment
 * base. onViewCreated attaches an empty NewStationsAdapter with grid spacing, then loadStations
 * subscribes to the base's topStationsObservable and fills the adapter on the main thread. Results
 * are tagged with the RECOMMENDED screen value, and the subscription is added to the base's
 * subscriptions.
 */
package com.garmefen.play.ui.station

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Event
import com.garmefen.play.ui.main.explore.GridSpacingItemDecoration
import com.garmefen.play.ui.main.stations.NewStationsAdapter
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.views.NewBaseRecyclerViewFragment

import io.reactivex.android.schedulers.AndroidSchedulers

class TopStationsListFragment : NewBaseRecyclerViewFragment() {

    /**
     * Nullable because it is created in onViewCreated; the load callback reaches it through a safe
     * call.
     */
    private var stationsAdapter: NewStationsAdapter? = null

    override fun getTitle(): String = StringsManager.getInstance().getString(R.string.an_top_stations_worldwide)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        Profiler.getInstance().start("TopStationsListFragment:onViewCreated")

        stationsAdapter = NewStationsAdapter(ArrayList())
        recyclerView?.adapter = stationsAdapter
        
        // 使用 3 列网格显示
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 3)
        
        // 添加间距
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(3, Utils.convertDpToPixel(16), true))
        
        // Runs after the adapter is attached, because the result callback writes into
        // stationsAdapter.
        loadStations()
        applyTheme()
        
        Profiler.getInstance().end("TopStationsListFragment:onViewCreated")
    }

    private fun loadStations() {
        Profiler.getInstance().start("TopStationsListFragment:loadStations")
        showLoading()
        // observeOn moves both callbacks to the main thread, where the adapter and loading views
        // are changed.
        topStationsObservable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                    stations->
                stationsAdapter?.setStations(stations, Event.ScreenEnum.RECOMMENDED, true, false)
                hideLoading()
            }, {
                // An error only hides the loading indicator and leaves the grid empty.
                hideLoading()
            })?.let { subscriptions?.add(it) }
        Profiler.getInstance().end("TopStationsListFragment:loadStations")
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let { onFragmentChanged(it) }
    }

}
