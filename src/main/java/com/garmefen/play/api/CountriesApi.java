/*
 * A Retrofit interface that fetches the countries list from GET countries as an RxJava Observable.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Country;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface CountriesApi {

    @GET("countries")
    Observable<List<Country>> listCountries();
}
