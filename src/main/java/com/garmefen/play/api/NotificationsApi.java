package com.garmefen.play.api;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Push notification settings of the user the Accept-User header names.
 */
public interface NotificationsApi {

    /**
     * The Boolean goes into the path as "true" or "false".
     */
    @PUT("notifications/status/{enabled}")
    Completable setStatus(@Path("enabled") Boolean enabled);

    /**
     * The push token is sent as the plain-text body.
     */
    @POST("notifications/tokens")
    Completable register(@Body String token);
}
