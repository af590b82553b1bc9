/*
 * Declares the search endpoints as a Retrofit interface. Stations and podcasts are searched by
 * posting a SearchParams body, the lookup calls return the languages, countries, genres and
 * podcast categories on offer, and the related calls list items tied to one station or podcast
 * key. Every method sends a fixed JSON Content-Type header, the GET calls included.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.AlgoliaPodcast;
import com.garmefen.play.model.AlgoliaStation;
import com.garmefen.play.model.SearchParams;
import com.garmefen.play.model.SearchResults;
import com.garmefen.play.model.ZenoFMCountry;
import com.garmefen.play.model.ZenoFMGenre;
import com.garmefen.play.model.ZenoFMLanguage;
import com.garmefen.play.model.ZenoFMPodcastCategory;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SearchApi {

    @Headers("Content-Type:application/json")
    @POST("search/stations")
    Observable<List<AlgoliaStation>> searchStations(@Body SearchParams searchParams);

    /**
     * Takes the same SearchParams body as the station search, with the podcast type added as a
     * query parameter that is omitted when null.
     */
    @Headers("Content-Type:application/json")
    @POST("search/podcasts")
    Observable<List<AlgoliaPodcast>> searchPodcasts(@Body SearchParams keywords, @Query("type") String type);

    /**
     * Unlike the typed searches, the text goes in the query string of a GET and one combined
     * SearchResults comes back.
     */
    @Deprecated
    @Headers("Content-Type:application/json")
    @GET("search")
    Observable<SearchResults> searchContent(@Query("query") String query);

    @Headers("Content-Type:application/json")
    @GET("search/stations/languages")
    Observable<List<ZenoFMLanguage>> getStationLanguages();

    @Headers("Content-Type:application/json")
    @GET("search/stations/countries")
    Observable<List<ZenoFMCountry>> getStationCountries();

    @Headers("Content-Type:application/json")
    @GET("search/podcasts/categories")
    Observable<List<ZenoFMPodcastCategory>> getPodcastCategories();

    @Headers("Content-Type:application/json")
    @GET("search/podcasts/countries")
    Observable<List<ZenoFMCountry>> getPodcastCountries();

    @Headers("Content-Type:application/json")
    @GET("search/podcasts/languages")
    Observable<List<ZenoFMLanguage>> getPodcastLanguages();

    @Headers("Content-Type:application/json")
    @GET("search/stations/genres")
    Observable<List<ZenoFMGenre>> getStationGenres();

    /**
     * The key fills the path; a null limit leaves the limit parameter off.
     */
    @Headers("Content-Type:application/json")
    @GET("search/stations/related/{stationKey}")
    Observable<List<AlgoliaStation>> getRelatedStations(@Path("stationKey") String stationKey, @Query("limit") Integer limit);


    @Headers("Content-Type:application/json")
    @GET("search/podcasts/related/{podcastKey}")
    Observable<List<AlgoliaPodcast>> getRelatedPodcasts(@Path("podcastKey") String podcastKey, @Query("limit") Integer limit);

}
