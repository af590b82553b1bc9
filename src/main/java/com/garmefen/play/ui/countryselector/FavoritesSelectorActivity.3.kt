package com.garmefen.play.ui.countryselector

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmefen.play.api.SearchApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.Carousel
import com.garmefen.play.model.Channel
import com.garmefen.play.model.SearchParams
import com.garmefen.play.model.Station
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FavoritesSelectorActivity : ComponentActivity() {
    /**
     * While this is null, no search ever gets a country filter.
     */
    var country: String? = null


    private lateinit var searchApi: ANRetrofit<SearchApi>


    /**
     * withCountry is nullable, and only true enables the country filter. Null behaves like false.
     */
    private fun fetchStations(
        query: String = "",
        type: Carousel.TypeEnum,
        tag: String?,
        withCountry: Boolean? = true
    ): Observable<List<Station>> {

        Log.d(TAG, "fetch stations " + tag)
        // Use Algolia search for all stations
        val searchParams = SearchParams()
        searchParams.query = query
        // Each request asks for at most 30 results.
        searchParams.maxResults = 30
        // The filter key depends on type: STATIONS filters on content_type, and every other type
        // filters on categories. A null tag adds no filter.
        tag?.let { _tag ->
            if (type == Carousel.TypeEnum.STATIONS) {
                searchParams.putFiltersItem("content_type", listOf(_tag))
            } else {
                searchParams.putFiltersItem("categories", listOf(_tag))
            }
        }
        // Only an unfiltered, empty query is restricted to the selected country
        country?.let { _country ->
            if (query.isEmpty() && withCountry == true && tag == null) {
                searchParams.putFiltersItem("country", listOf(_country))
            }
        }
        // Results are both subscribed and observed on the io scheduler, so callers must switch to
        // the main thread before touching UI.
        return searchApi.getService()?.searchStations(
            searchParams
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())?.map { data ->
            data.map { station -> station.toStation() }
        }!!
    }

    fun fetchPodcasts(
        query: String = "",
        tag: String?,
        withCountry: Boolean? = true
    ): Observable<List<Channel>> {
        val searchParams = SearchParams()
        searchParams.query = query
        searchParams.maxResults = 30
        // Podcasts have no type switch, so a tag always filters on categories.
        tag?.let { _tag ->
            searchParams.putFiltersItem("categories", listOf(_tag))
        }
        country?.let { _country ->
            if (query.isEmpty() && withCountry == true && tag == null) {
                searchParams.putFiltersItem("country", listOf(_country))
            }
        }
        return searchApi.getService()?.searchPodcasts(
            searchParams,
            null
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())?.map { data ->
            data.map { podcast -> podcast.toChannel() }
        }!!
    }

    /**
     * STATIONS loads station genres, and any other type loads podcast categories. Unlike the
     * search calls, results arrive on the main thread.
     */
    fun fetchTags(type: Carousel.TypeEnum): Observable<List<String>> {
        if (type == Carousel.TypeEnum.STATIONS) {
            return searchApi.getService()!!.getStationGenres()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { data ->
                    data
                }
        }
        return searchApi.getService()!!.getPodcastCategories()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { data ->
                data
            }
    }

/**
 * Three equal-weight 4dp bars separated by 16dp gaps. The last bar uses the surface colour for
 * STATIONS, so that flow shows two of three steps filled.
 */
@Composable
fun StepIndicator(type: Carousel.TypeEnum) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(4.dp)) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .height(4.dp)
                .background(
                    if (type==Carousel.TypeEnum.STATIONS)MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(6.dp)
                )
        )
    }
}

    companion object {
        private val TAG: String = FavoritesSelectorActivity::class.java.simpleName

    }
}
