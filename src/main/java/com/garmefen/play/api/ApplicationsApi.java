/*
 * Describes the per-application HTTP endpoints as a Retrofit interface, so Retrofit generates the
 * implementation. Each annotation gives a path relative to the configured base URL, @Path
 * arguments fill the matching braces, and @Body arguments are serialized by the configured
 * converter. Observable methods emit the decoded response body, while Completable methods only
 * report success or failure.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Application;
import com.garmefen.play.model.Country;
import com.garmefen.play.model.Pager;
import com.garmefen.play.model.PlayerResources;
import com.garmefen.play.model.ReportContentRequest;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApplicationsApi {

    /**
     * A null carrier is left out of the query string rather than sent empty.
     */
    @GET("applications/{name}")
    Observable<Application> getApplication(
            @Path("name") String appName,
            @Query("carrier") String carrier);

    @GET("applications/{name}/pager/{pagerName}")
    Observable<Pager> getPager(
            @Path("name") String appName,
            @Path("pagerName") String pagerName);

    /**
     * The Boolean is written into the path in its string form, true or false.
     */
    @PUT("applications/{name}/gdpr-consent/{userConsent}")
    Completable setGdprUserConsent(
            @Path("name") String appName,
            @Path("userConsent") Boolean userConsent);

    @PUT("applications/{name}/gdpr-consent-string/{userConsent}")
    Completable setGdprUserStringConsent(
            @Path("name") String appName,
            @Path("userConsent") String userConsent);

    @GET("applications/freeresources")
    Observable<PlayerResources> getFreeResources();

    /**
     * Uses POST so the tag list travels in the request body.
     */
    @POST("applications/playerresources")
    Observable<PlayerResources> getPlayerResources(
            @Body List<String> tags
    );

    @GET("applications/countries")
    Observable<List<Country>> getCountries();

    @POST("applications/reportContent")
    Completable reportContent(@Body ReportContentRequest content);

    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String appName,
                                               @Path("locale") String locale);
}
