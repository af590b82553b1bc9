package com.garmefen.play.api;

import io.reactivex.Completable;

import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Push subscriptions of the user to chat topics.
 */
public interface TopicsApi {

    @PUT("topics/{id}/subscription")
    Completable subscribe(@Path("id") String topicId);

    @DELETE("topics/{id}/subscription")
    Completable unsubscribe(@Path("id") String topicId);
}
