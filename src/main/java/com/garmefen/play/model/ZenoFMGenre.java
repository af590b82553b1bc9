/*
 * Holds one genre from the search index, its name and an image string, both mapped to JSON under
 * those keys.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A station genre of the search index.
 */
public class ZenoFMGenre {
    @JsonProperty("name")
    private String name;
    @JsonProperty("image")
    private String image;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
