/*
 * A Retrofit interface that posts statistics and content-rating events. Each call returns a
 * Completable that signals only success or failure.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ContentRatingEvent;
import com.garmefen.play.model.Statistic;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatisticsApi {

    @POST("statistics")
    Completable create(@Body Statistic statistic);

    @POST("statistics/content-ratings")
    Completable createContentRatingEvent(@Body ContentRatingEvent event);
}
