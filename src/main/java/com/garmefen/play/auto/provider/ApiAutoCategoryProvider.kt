/*
 * Loads station genres, podcast categories and search results from the search API and turns them
 * into AutoCategory and AutoItem values for in-car browsing. Each method moves to the IO
 * dispatcher and blocks on the first emission of the API call. It maps the response and turns any
 * exception into a logged empty list. All four methods share one lazily built API client. A
 * category's filterIds are what stationsForGenre and podcastsForCategory take as input.
 */
package com.garmefen.play.auto.provider

import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.api.SearchApi
import com.garmefen.play.auto.model.AutoCategory
import com.garmefen.play.auto.model.AutoItem
import com.garmefen.play.auto.model.AutoItemKind
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.ZenoFMGenre
import com.garmefen.play.model.ZenoFMPodcastCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiAutoCategoryProvider : AutoCategoryProvider {

    /**
     * Built on first use with the apiUrl current at that moment, so a later change to that URL
     * does not reach this client.
     */
    private val searchApi: ANRetrofit<SearchApi> by lazy {
        ANRetrofit(Common.getInstance().apiUrl, SearchApi::class.java)
    }

    /**
     * Returns the flat list of ZenoFM station genres.
     */
    override suspend fun stationGenres(): List<AutoCategory> = withContext(Dispatchers.IO) {
        try {
            Log.d("AndroidAuto", "    stationGenres: calling API...")
            // A null service returns an empty list early from withContext. A stream that completes
            // without emitting makes blockingFirst throw, which the catch below handles.
            val venue: List<ZenoFMGenre> = searchApi.service?.stationGenres?.blockingFirst() ?: run {
                Log.w("AndroidAuto", "    stationGenres: searchApi.service is null")
                return@withContext emptyList<AutoCategory>()
            }
            
            // A null genre name becomes an empty string in the id, the name and the single filter
            // id. An image "g.png" becomes "g.png?resize=510x252".
            return@withContext venue.map { genre ->
                AutoCategory(
                    id = genre.name ?: "",
                    name = genre.name ?: "",
                    imageUrl = genre.image?.let { "${it}?resize=510x252" },
                    filterIds = listOf(genre.name ?: "")
                )
            }
        } catch (e: Exception) {
            // Failures and genuine empty results both reach the caller as an empty list, so
            // callers cannot tell them apart.
            Log.e("AndroidAuto", "    stationGenres ERROR: ${e.javaClass.simpleName}: ${e.message}")
            emptyList()
        }
    }

    /**
     * Returns the top-level ZenoFM podcast categories.
     * Each category's filter IDs are its own ID plus the IDs of its children.
     */
    override suspend fun podcastCategories(): List<AutoCategory> =
        withContext(Dispatchers.IO) {
            try {
                // Unlike stationGenres, a null service here gives an empty list without a warning.
                val categories: List<ZenoFMPodcastCategory> =
                    searchApi.service?.podcastCategories?.blockingFirst() ?: emptyList()

                // Top-level categories = no parent
                val topLevel = categories.filter { it.parent.isNullOrEmpty() }

                // Only direct children are collected, so grandchildren are not included. For
                // example, top-level "a" with children "b" and "c" gets filterIds [a, b, c], and
                // null child ids are dropped.
                topLevel.map { category ->
                    val children = categories.filter { it.parent == category.id }
                    val allIds = listOfNotNull(category.id) + children.mapNotNull { it.id }
                    AutoCategory(
                        id = category.id ?: "",
                        name = category.text ?: "",
                        imageUrl = category.image?.let { "${it}?resize=510x252" },
                        filterIds = allIds
                    )
                }
            } catch (e: Exception) {
                Log.e("AndroidAuto", "    podcastCategories ERROR: ${e.javaClass.simpleName}: ${e.message}")
                emptyList()
            }
        }

    /**
     * Returns up to 50 live stations for a given genre.
     */
    override suspend fun stationsForGenre(genreName: String): List<AutoItem> =
        withContext(Dispatchers.IO) {
            try {
                // The genre name is sent as the content_type filter, and results are capped at 50.
                val params = SearchParams()
                    .putFiltersItem("content_type", listOf(genreName))
                    .maxResults(50)

                val results = searchApi.service?.searchStations(params)?.blockingFirst() ?: emptyList()

                // Only station items get a streamUrl, taken from the station's defaultRelay.
                results.map { station ->
                    AutoItem(
                        id = station.objectID ?: "",
                        title = station.station_name ?: "",
                        subtitle = station.genre,
                        artworkUrl = station.image,
                        kind = AutoItemKind.STATION,
                        streamUrl = station.defaultRelay
                    )
                }
            } catch (e: Exception) {
                Log.e("AndroidAuto", "    stationsForGenre ERROR: ${e.javaClass.simpleName}: ${e.message}")
                emptyList()
            }
        }

    /**
     * Returns up to 50 podcasts for a given category (by filterIds).
     */
    override suspend fun podcastsForCategory(filterIds: List<String>): List<AutoItem> =
        withContext(Dispatchers.IO) {
            try {
                // All filterIds go into one categories filter, so a podcast matching any parent or
                // child id can be returned.
                val params = SearchParams()
                    .putFiltersItem("categories", filterIds)
                    .maxResults(50)

                val results = searchApi.service?.searchPodcasts(params, null)?.blockingFirst() ?: emptyList()

                results.map { podcast ->
                    AutoItem(
                        id = podcast.objectID ?: "",
                        title = podcast.title ?: "",
                        subtitle = podcast.subtitle,
                        artworkUrl = podcast.image,
                        kind = AutoItemKind.PODCAST
                    )
                }
            } catch (e: Exception) {
                Log.e("AndroidAuto", "    podcastsForCategory ERROR: ${e.javaClass.simpleName}: ${e.message}")
                emptyList()
            }
        }
}
