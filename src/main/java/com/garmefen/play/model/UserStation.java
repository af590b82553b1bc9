/*
 * Holds a listener's proposed station, with name, stream URL, contact, country, genre and logo
 * bytes, for Jackson to map to JSON under the same key names.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A station a listener proposes; the logo is a JPEG image, sent base64-encoded.
 */
public class UserStation {
    @JsonProperty("stationName")
    private String stationName;
    @JsonProperty("streamUrl")
    private String streamUrl;
    @JsonProperty("email")
    private String email;
    @JsonProperty("country")
    private String country;
    @JsonProperty("genre")
    private String genre;
    @JsonProperty("stationLogo")
    private byte[] stationLogo;

    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }

    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this station's logo;
     * setStationLogo likewise keeps the caller's array rather than copying it.
     */
    public byte[] getStationLogo() { return stationLogo; }
    public void setStationLogo(byte[] stationLogo) { this.stationLogo = stationLogo; }
}
