package com.garmefen.play.api;

import com.garmefen.play.model.PlayerResources;
import com.garmefen.play.model.Station;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Recommendations, best first. A null parameter is left out and an empty one matches everything:
 * no content type means any, no country means all countries, no limit means the server's default.
 */
public interface RecommendedApi {

    @GET("recommended/stations")
    Observable<List<Station>> getStations(@Query("contentType") String contentType,
                                          @Query("country") String countryIso,
                                          @Query("limit") Integer limit);

    /**
     * The channels with the stations they belong to.
     */
    @GET("recommended/channels")
    Observable<PlayerResources> getChannels(@Query("contentType") String contentType,
                                            @Query("country") String countryIso,
                                            @Query("limit") Integer limit);
}
