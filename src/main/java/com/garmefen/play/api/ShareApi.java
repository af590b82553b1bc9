package com.garmefen.play.api;

import com.garmefen.play.model.ShareCodeData;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ShareApi {

    /**
     * Resolves the code at the end of a share link to the stream, channel or station it names.
     */
    @GET("shares/{code}")
    Observable<ShareCodeData> getShareCodeDetails(@Path("code") String code);
}
