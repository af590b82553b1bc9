package com.garmefen.play.api;

import com.garmefen.play.model.Carousel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CarouselsApi {

    /**
     * The carousels of one screen (context HOME, EXPLORER or VIDEO), each with its resources. The
     * resource id narrows them to one station's or channel's page; the country is a country name.
     */
    @GET("carousels")
    Observable<List<Carousel>> getCarousels(@Query("context") String context,
                                            @Query("contextResourceId") String contextResourceId,
                                            @Query("country") String country);
}
