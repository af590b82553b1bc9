package com.garmefen.play.api;

import com.garmefen.play.model.Station;
import com.garmefen.play.model.UserStation;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StationsApi {

    /**
     * The full station, with its channels and live streams. A null carrier leaves the parameter
     * out.
     */
    @GET("stations/{id}")
    Observable<Station> getStation(@Path("id") String stationId, @Query("carrier") String carrier);

    /**
     * All stations, or with a tag id only those of that tag.
     */
    @GET("stations")
    Observable<List<Station>> list(@Query("tag") String tagId);

    /**
     * Proposes a station a listener found; it is reviewed before it is listed.
     */
    @POST("stations")
    Completable addNewStation(@Body UserStation userStation);
}
