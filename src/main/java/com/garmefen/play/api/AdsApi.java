package com.garmefen.play.api;

import com.garmefen.play.model.AppAdConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface AdsApi {

    /**
     * The ad placements of the application the Accept-App header names.
     */
    @GET("ads/configs")
    Observable<AppAdConfig> getAppConfigs();
}
