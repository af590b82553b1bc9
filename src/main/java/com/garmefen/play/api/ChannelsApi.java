package com.garmefen.play.api;

import com.garmefen.play.model.Channel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ChannelsApi {

    /**
     * The channel with its episodes and, in station, the station it belongs to.
     */
    @GET("channels/{id}")
    Observable<Channel> getChannel(@Path("id") String channelId);
}
