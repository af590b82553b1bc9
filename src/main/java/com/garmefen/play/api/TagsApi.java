package com.garmefen.play.api;

import com.garmefen.play.model.Tag;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface TagsApi {

    /**
     * The browse tags: genres, and locations with their countries as children.
     */
    @GET("tags")
    Observable<List<Tag>> get();
}
