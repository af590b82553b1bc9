/*
 * Jackson-mapped podcast record from the search index, with each field bound to the JSON key of
 * the same name.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A podcast hit of the search index.
 */
public class AlgoliaPodcast {
    /**
     * Keeps the index's spelling, capital ID included, in both the JSON name and the getter.
     */
    @JsonProperty("objectID")
    private String objectID;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("description")
    private String description;
    @JsonProperty("image")
    private String image;
    /**
     * Starts empty, so a hit without categories yields an empty list rather than null;
     * getCategories returns this same list.
     */
    @JsonProperty("categories")
    private List<String> categories = new ArrayList<>();
    /**
     * Held as plain text; no Station object is resolved here.
     */
    @JsonProperty("stationKey")
    private String stationKey;

    public String getObjectID() { return objectID; }
    public void setObjectID(String objectID) { this.objectID = objectID; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public List<String> getCategories() { return categories; }
    public void setCategories(List<String> categories) { this.categories = categories; }

    public String getStationKey() { return stationKey; }
    public void setStationKey(String stationKey) { this.stationKey = stationKey; }
}
