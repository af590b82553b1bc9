package com.garmefen.play.api;

import com.garmefen.play.model.Channel;
import com.garmefen.play.model.PlayerResources;
import com.garmefen.play.model.Station;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Favorites of the user the Accept-User header names.
 */
public interface FavoritesApi {

    @GET("favorites/stations")
    Observable<List<Station>> getFavoriteStations();

    @PUT("favorites/stations/{id}")
    Completable addFavoriteStation(@Path("id") String stationId);

    @DELETE("favorites/stations/{id}")
    Completable deleteFavoriteStation(@Path("id") String stationId);

    /**
     * The favorite channels together with the stations they belong to.
     */
    @GET("favorites/channels")
    Observable<PlayerResources> getFavoriteChannels();

    /**
     * Answers with the channel that was added.
     */
    @PUT("favorites/channels/{id}")
    Observable<Channel> addFavoriteChannel(@Path("id") String channelId);

    @DELETE("favorites/channels/{id}")
    Completable deleteFavoriteChannel(@Path("id") String channelId);
}
