/*
 * Forwards search queries to a stations repository picked once at construction, and hands the view
 * model's cleanup on to it.
 */
package com.garmefen.play.data.search

import androidx.lifecycle.ViewModel
import com.garmefen.play.data.station.IStationsRepository
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.reactivex.Observable

class SearchViewModel: ViewModel() {
    private var stationsRepository = IStationsRepository.getStationsRepository()

    override fun onCleared() {
        super.onCleared()
        // Passed on so the repository can release its own work.
        stationsRepository.onCleared()
    }

    fun performSearch(content: String): Observable<SearchResourceItem> {
        return stationsRepository.performSearch(content)
    }
}
