/*
 * Declares station queries as Rx observables and picks the implementation from a global setting.
 */
package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.reactivex.Observable

interface IStationsRepository {
    companion object Factory {
        fun getStationsRepository(): IStationsRepository {
            // The setting is read on every call, so each caller gets a new instance of whichever
            // kind is set at that moment.
            return if (Common.getInstance().isAlgoliaRepo) {
                ZenoStationsRepositoryNew()
            } else {
                ZenoStationsRepository()
            }
        }
    }

    /**
     * The empty default means implementations override it only when they have something to
     * release.
     */
    fun onCleared() {}

    fun getTopStations(): Observable<List<Station>>?

    fun getPopularStations(): Observable<List<Station>>?

    fun getStationsByTag(tag: Tag): Observable<List<Station>>?

    fun performSearch(content: String): Observable<SearchResourceItem>

    fun getRecommendedStations(contentType: String? = null): Observable<List<Station>>?

    fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>?
}
