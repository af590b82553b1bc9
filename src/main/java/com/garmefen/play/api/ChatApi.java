/*
 * Declares the chat endpoints as a Retrofit interface: reading a topic and its comments, posting a
 * comment, and reporting a comment or a user. Ids fill the path braces, and the other values are
 * sent as query parameters or as a body.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ChatComment;
import com.garmefen.play.model.ChatTopic;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApi {

    @GET("chat/topic/{id}")
    Observable<ChatTopic> getTopicById(@Path("id") String topicId);


    /**
     * A null limit drops the limit parameter from the query.
     */
    @GET("chat/topic/{id}/comments")
    Observable<List<ChatComment>> getCommentsForTopic(@Path("id") String topicId, @Query("limit") Integer limit);

    @PUT("chat/report/comment/{id}")
    Completable reportComment(@Path("id") Long commentId, @Query("reason") String reason);

    @PUT("chat/report/user/{id}/topic/{topicId}")
    Completable reportUser(@Path("id") String userId, @Path("topicId") String topicId, @Query("token") String token);

    @POST("chat/topic/{id}/comments")
    Observable<ChatComment> postComment(@Path("id") String topicId, @Body ChatComment comment);
}
