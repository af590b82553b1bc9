package com.garmefen.play.api;

import com.garmefen.play.model.CtlCallContext;
import com.garmefen.play.model.StreamToken;
import com.garmefen.play.model.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AuthApi {

    /**
     * Creates a user with no sign-in. The answer carries the new user id and the country the
     * server places the user in.
     */
    @POST("auth/anonymous")
    Observable<UserProfile> registerAnonymous(@Query("advertisingId") String advertisingId);

    @PUT("auth/profile")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);

    /**
     * Answers with the number to dial for the station's call-to-listen line.
     */
    @POST("auth/ctl")
    Observable<CtlCallContext> notifyCTLCall(@Body CtlCallContext context);

    /**
     * Asks the server to identify the user through the mobile carrier.
     */
    @POST("auth/payfone")
    Completable authenticateWithPayfone();

    @GET("auth/streams/{id}/token")
    Single<StreamToken> getStreamToken(@Path("id") String streamId);
}
