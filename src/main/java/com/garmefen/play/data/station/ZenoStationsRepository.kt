/*
 * Implements IStationsRepository by sending search and recommendation calls to two Retrofit-backed
 * services built on the shared API URL, and by handing popular and tag-based lists to
 * StationsManager. Search responses carry lightweight typed references, which are resolved against
 * the response's embedded resources into a SearchResourceItem before reaching the main thread.
 * Only the search, popular and top methods set io and main-thread schedulers. The recommended and
 * tag methods return their observables unchanged. Because the service handles are nullable, most
 * methods return null when a service is absent.
 */
package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.RecommendedApi
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.EntityRef
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.PopularCountryResults
import com.garmefen.play.model.SearchResults
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.SearchResourceItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ZenoStationsRepository : IStationsRepository {

    private var TAG = "ZenoStationsRepository"
    private val searchApi = ANRetrofit(Common.instance.apiUrl, SearchApi::class.java)
    private val recommendedApi = ANRetrofit(Common.instance.apiUrl, RecommendedApi::class.java)

    private val TOP_STATIONS_FALLBACK_LIMIT = 30

    init {
        // Construction is timed under the key "ZenoStationsRepository:init", and the observables
        // returned by the two calls below are neither kept nor subscribed.
        Profiler.instance.start("$TAG:init")
        searchApi.service?.searchContent(null)
        recommendedApi.service?.getStations(
            null,
            ProfileManager.instance.countryIso,
            null
        )
        Profiler.instance.end("$TAG:init")
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * The map step comes before observeOn, so processResults runs on the upstream thread and not
     * on the main thread.
     */
    override fun performSearch(content: String): Observable<SearchResourceItem> {
        return searchApi.service
            ?.searchContent(content)
            ?.subscribeOn(Schedulers.io())
            ?.map { processResults(it) }
            ?.observeOn(AndroidSchedulers.mainThread())!!
    }


    /**
     * Each result holds only an entity type and a uid, and the object itself is found by matching
     * that uid against the ids in the response's resources lists. single throws when the id has no
     * match or more than one match, and that error ends the search stream. Example: results
     * [STATION s1, CHANNEL c2, TAG t3] give stationsList [s1] and channelsList [c2], and t3 is
     * dropped.
     */
    private fun processResults(searchResults: SearchResults): SearchResourceItem {
        val searchResourceItem = SearchResourceItem()

        // Parse results
        val searchResultList = searchResults.results
        for (searchResult in searchResultList) {
            when (searchResult.entityType) {
                EntityRef.EntityTypeEnum.STATION -> {
                    searchResourceItem.stationsList.add(searchResults.resources.stations.single { it.id == searchResult.uid })
                }
                EntityRef.EntityTypeEnum.CHANNEL -> {
                    searchResourceItem.channelsList.add(searchResults.resources.channels.single { it.id == searchResult.uid })
                }
                else -> {
                }
            }
        }

        val popularCountryResults: PopularCountryResults? = searchResults.popularCountryResults
        // Country popular content
        if (popularCountryResults != null) {
            // The country name is set only when popular-country content is present, so otherwise
            // country keeps the SearchResourceItem default.
            searchResourceItem.country = popularCountryResults.country.name
            // Parse results
            for (searchResult in popularCountryResults.results) {
                when (searchResult.entityType) {
                    EntityRef.EntityTypeEnum.CHANNEL -> {
                        searchResourceItem.popularChannels.add(searchResults.resources.channels.single { it.id == searchResult.uid })
                    }
                    else -> {
                        searchResourceItem.popularStations.add(searchResults.resources.stations.single { it.id == searchResult.uid })
                    }
                }
            }
        }

        return searchResourceItem
    }

    override fun getRecommendedStations(contentType: String?): Observable<List<Station>>? {
        // Results are scoped to the profile's current country ISO, and the third argument is left
        // null.
        return recommendedApi.service?.getStations(
            contentType,
            ProfileManager.instance.countryIso,
            null
        )
    }

    override fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>? {
        return recommendedApi.service?.getChannels(
            contentType,
            ProfileManager.instance.countryIso,
            null
        )
    }

    override fun getPopularStations(): Observable<List<Station>>? {
        return StationsManager.instance.listStations()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getTopStations(): Observable<List<Station>>? {
        // With no content type and no country, this asks for at most 30 stations across all
        // countries.
        return recommendedApi.service?.getStations(null, null, TOP_STATIONS_FALLBACK_LIMIT)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getStationsByTag(tag: Tag): Observable<List<Station>>? {
        return StationsManager.instance.getStationsByTag(tag.id)
    }

}
