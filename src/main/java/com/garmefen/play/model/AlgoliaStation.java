/*
 * Jackson-mapped station record from the search index. Field names follow the JSON keys, mixing
 * snake_case (station_name, background_image) and camelCase (contentType, defaultRelay), and the
 * getters keep those names. The class defines no equals or hashCode, so two hits compare by
 * identity.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A station hit of the search index.
 */
public class AlgoliaStation {
    @JsonProperty("objectID")
    private String objectID;
    /**
     * getStation_name and setStation_name yield the property name station_name, which matches this
     * annotation, so Jackson sees a single property.
     */
    @JsonProperty("station_name")
    private String station_name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("genre")
    private String genre;
    @JsonProperty("image")
    private String image;
    @JsonProperty("background_image")
    private String background_image;
    @JsonProperty("country")
    private String country;
    @JsonProperty("city")
    private String city;
    /**
     * featured and sponsored are boxed Integers, null when absent; their numbers are passed
     * through without interpretation here.
     */
    @JsonProperty("featured")
    private Integer featured;
    @JsonProperty("sponsored")
    private Integer sponsored;
    /**
     * Plain String, unlike the ContentTypeEnum used by Channel and Application, so any value,
     * known or not, is kept as received.
     */
    @JsonProperty("contentType")
    private String contentType;
    @JsonProperty("defaultRelay")
    private String defaultRelay;

    public String getObjectID() { return objectID; }
    public void setObjectID(String objectID) { this.objectID = objectID; }

    public String getStation_name() { return station_name; }
    public void setStation_name(String station_name) { this.station_name = station_name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getBackground_image() { return background_image; }
    public void setBackground_image(String background_image) { this.background_image = background_image; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    /**
     * Unboxing a missing value throws NullPointerException, so callers compare with null first.
     */
    public Integer getFeatured() { return featured; }
    public void setFeatured(Integer featured) { this.featured = featured; }

    public Integer getSponsored() { return sponsored; }
    public void setSponsored(Integer sponsored) { this.sponsored = sponsored; }

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }

    public String getDefaultRelay() { return defaultRelay; }
    public void setDefaultRelay(String defaultRelay) { this.defaultRelay = defaultRelay; }
}
