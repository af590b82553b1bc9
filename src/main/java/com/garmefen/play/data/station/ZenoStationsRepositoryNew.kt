/*
 * Fetches station and podcast lists from a search service and, for the recommended and top lists,
 * turns the search hits into full player resources through a second API. Search-only methods map
 * each hit with toStation or toChannel. The two-step methods first reduce the hits to objectID
 * strings, then request player resources for those ids and reorder the response to match the
 * search order. Both API wrappers are built from the same apiUrl, and when a wrapper's service is
 * null the nullable chains make the public methods return null or fail.
 */
package com.garmefen.play.data.station

import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.Channel
import com.garmefen.play.model.PlayerResources
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.Station
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.toChannel
import com.garmefen.play.ui.toStation
import com.garmefen.play.ui.main.explore.SearchResourceItem

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ZenoStationsRepositoryNew : IStationsRepository {

    /**
     * Used only as the key prefix for the Profiler timing in init.
     */
    private var TAG = "ZenoStationsRepositoryNew"

    /**
     * The service is nullable, so every call below goes through ?. and depends on it being
     * present.
     */
    private val searchApi: ANRetrofit<SearchApi> =
            ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)


    private val applicationsApi: ANRetrofit<ApplicationsApi> =
            ANRetrofit(Common.getInstance().apiUrl, ApplicationsApi::class.java)

    private val RECOMMENDED_SIZE = 50

    /**
     * Calls searchContent once with a null argument and does not keep its result; the start and
     * end keys must match for the Profiler span to pair up.
     */
    init {
        Profiler.getInstance().start(TAG + ":init")
        searchApi.service?.searchContent(null)
        Profiler.getInstance().end(TAG + ":init")
    }

    /**
     * Runs three searches and combines them with zip, which emits only after all three sources
     * have emitted and fails if any one of them fails.
     */
    override fun performSearch(content: String): Observable<SearchResourceItem> {
        val stationSearchParams = SearchParams()
        stationSearchParams.query = content
        stationSearchParams.maxResults = 15

        // Limiting the search fields to country makes the same query text match only on a
        // station's country.
        val popularSearchParams = SearchParams()
        popularSearchParams.addSearchFieldsItem("country")
        popularSearchParams.query = content
        popularSearchParams.maxResults = 15

        val stationSearchObservable = searchApi.service?.searchStations(stationSearchParams)

        // Podcasts reuse the station parameters, so they get the same query and the same 15-result
        // cap.
        val channelSearchObservable = searchApi.service?.searchPodcasts(stationSearchParams, null)

        val popularStationSearchObservable = searchApi.service?.searchStations(popularSearchParams)

        return Observable.zip(stationSearchObservable, channelSearchObservable, popularStationSearchObservable, io.reactivex.functions.Function3<List<AlgoliaStation>, List<AlgoliaPodcast>, List<AlgoliaStation>, SearchResourceItem> { t1, t2, t3 ->
            val search = SearchResourceItem()

            search.stationsList.clear()
            val stationConversion = t1.map {
                it.toStation()
            }
            search.stationsList.addAll(stationConversion)

            search.popularStations.clear()
            val popularConversion = t3.map {
                it.toStation()
            }
            search.popularStations.addAll(popularConversion)

            // The video lists are built by filtering the lists converted just above, so they must
            // come after them; only VIDEO or MIXED content is kept.
            search.videoStationsList.clear()
            with(search.videoStationsList) {
                addAll(search.stationsList.filter { it.contentType == Station.ContentTypeEnum.VIDEO || it.contentType == Station.ContentTypeEnum.MIXED })
            }

            search.channelsList.clear()
            val channelConversion = t2.map { it.toChannel() }
            search.channelsList.addAll(channelConversion)

            search.videoChannelsList.clear()
            with(search.videoChannelsList) {
                addAll(search.channelsList.filter { it.contentType == Channel.ContentTypeEnum.VIDEO || it.contentType == Channel.ContentTypeEnum.MIXED })
            }

            search
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * contentType is not read; the country comes from the profile, and the result is at most
     * RECOMMENDED_SIZE stations after the resource lookup.
     */
    override fun getRecommendedStations(contentType: String?): Observable<List<Station>>? =
            searchApi.service?.searchStations(SearchParams().apply {
                // Passes both the ISO code and the stored country name to getNameByIso to get the
                // filter value.
                putFiltersItem("country", listOf(CountryUtils.getNameByIso(ProfileManager.getInstance().countryIso, ProfileManager.getInstance().countryName)))
                maxResults = RECOMMENDED_SIZE
            })?.observeOn(Schedulers.io())
                    ?.map { stations -> stations.map { it.objectID.toString() } }
                    ?.flatMap { StationsIdsList ->
                        applicationsApi.service?.getPlayerResources(StationsIdsList)
                                ?.timeout(20, TimeUnit.SECONDS)
                                ?.map {
                                    // Keep the stations in the order of the search result ids
                                    StationsIdsList.mapNotNull { station ->
                                        it.stations.find { it.id == station }?.let { it }
                                    }
                                }
                    }

    /**
     * Emits the PlayerResources object itself, with only its channels list reordered; any other
     * fields are passed on as returned.
     */
    override fun getRecommendedChannels(contentType: String?): Observable<PlayerResources>? =
            searchApi.service?.searchPodcasts(SearchParams().apply {
                putFiltersItem("country", listOf(CountryUtils.getNameByIso(ProfileManager.getInstance().countryIso, ProfileManager.getInstance().countryName)))
                maxResults = RECOMMENDED_SIZE
            }, null)?.observeOn(Schedulers.io())
                    ?.map { channels -> channels.map { it.objectID.toString() } }
                    ?.flatMap { ChannelsIdsList ->
                        applicationsApi.service?.getPlayerResources(ChannelsIdsList)
                                ?.timeout(20, TimeUnit.SECONDS)
                                ?.map {
                                    // apply changes the received object in place and then emits
                                    // that same object.
                                    it.apply {
                                        // Keep the channels in the order of the search result ids
                                        it.channels = ChannelsIdsList.mapNotNull { channel ->
                                            it.channels.find { it.id == channel }?.let { it }
                                        }
                                    }
                                }
                    }


    /**
     * Matches the profile country name against the country field only, then converts the hits
     * directly without a player-resource lookup; requests run on io and results arrive on the main
     * thread.
     */
    override fun getPopularStations(): Observable<List<Station>>? =
            searchApi.service?.searchStations(SearchParams().apply {
                addSearchFieldsItem("country")
                query = CountryUtils.getNameByIso(ProfileManager.getInstance().countryIso, ProfileManager.getInstance().countryName)
                maxResults(50)
            }
            )?.map {
                it.map { it.toStation() }
            }
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())

    /**
     * No query or filter is set, so this takes the first 30 hits of an empty search.
     */
    override fun getTopStations(): Observable<List<Station>>? =
            searchApi.service?.searchStations(SearchParams().apply {
                maxResults = 30
            })?.observeOn(Schedulers.io())
                    ?.map { stations -> stations.map { it.objectID.toString() } }
                    ?.flatMap { StationsIdsList ->
                        applicationsApi.service?.getPlayerResources(StationsIdsList)
                                ?.timeout(20, TimeUnit.SECONDS)
                                ?.map {
                                    // Reorders by search id and drops ids with no matching
                                    // resource: ids [a, b, c] with resources for c and a give [a,
                                    // c]. If one id has several matches, find keeps the first.
                                    StationsIdsList.mapNotNull { station ->
                                        it.stations.find { it.id == station }?.let { it }
                                    }
                                }
                    }

    /**
     * LOCATION tags filter by country with up to 100 results; any other tag type filters by
     * content_type with up to 1000.
     */
    override fun getStationsByTag(tag: Tag): Observable<List<Station>>? =
            searchApi.service?.searchStations(SearchParams().apply {
                if (tag.type == Tag.TypeEnum.LOCATION) {
                    putFiltersItem("country", listOf(tag.algoliaName))
                    maxResults(100)
                } else {
                    putFiltersItem("content_type", listOf(tag.algoliaName))
                    maxResults(1000)
                }
            })?.map {
                it.map { it.toStation() }
            }
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
}
