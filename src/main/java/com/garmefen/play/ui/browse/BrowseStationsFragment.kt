/*
 * Shows the stations for one tag as a browse list on top of BrowseTagsFragment. loadData fetches
 * on the IO scheduler, maps each station to a StationElement on the main thread and hands the list
 * to updateList, tracking the subscription in subscriptions. newInstance packs the tag into the
 * fragment arguments.
 */
package com.garmefen.play.ui.browse

import android.os.Bundle

import com.garmefen.play.Profiler
import com.garmefen.play.model.Tag

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BrowseStationsFragment : BrowseTagsFragment() {

    override fun loadData(tag: Tag) {
        Profiler.getInstance().start("$TAG:loadStations")
        // If getStationsByTag returns null, the whole chain is skipped and nothing is loaded or
        // tracked.
        stationsRepository.getStationsByTag(tag)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ stations ->
                val elements: MutableList<BrowseElement> = arrayListOf()
                // The field elements is cleared, while the new items go into the local list of the
                // same name, which is what updateList receives.
                this.elements.clear()
                for (station in stations!!) {
                    elements.add(
                        StationElement(station)
                    )
                }
                updateList(elements)
            }) { error -> onDataNotLoaded("Failed to retrieve search stations results", error!!) }
            ?.let { subscriptions?.add(it) }
        // end runs right after subscribing, so it times the setup rather than the asynchronous
        // fetch.
        Profiler.getInstance().end("$TAG:loadStations")
    }

    companion object {
        private const val TAG_KEY = "TAG_KEY"

        fun newInstance(tag: Tag): BrowseStationsFragment {
            val fragment = BrowseStationsFragment()
            val args = Bundle()
            // putSerializable needs Tag to be Serializable; the tag is stored under TAG_KEY.
            args.putSerializable(TAG_KEY, tag)
            fragment.arguments = args
            return fragment
        }
    }
}
