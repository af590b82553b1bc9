/*
 * Keeps six social network profile URLs for a station and compares them by value. equals and
 * hashCode both read all six fields, so two instances match only when each URL pair is equal or
 * both are null. Station.equals relies on this when it compares its socialMedia field.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Social network links of a station.
 */
public class SocialMedia {
    @JsonProperty("facebookUrl")
    private String facebookUrl;
    @JsonProperty("twitterUrl")
    private String twitterUrl;
    @JsonProperty("instagramUrl")
    private String instagramUrl;
    @JsonProperty("snapchatUrl")
    private String snapchatUrl;
    @JsonProperty("youtubeUrl")
    private String youtubeUrl;
    @JsonProperty("spotifyUrl")
    private String spotifyUrl;

    public String getFacebookUrl() { return facebookUrl; }
    public void setFacebookUrl(String facebookUrl) { this.facebookUrl = facebookUrl; }

    public String getTwitterUrl() { return twitterUrl; }
    public void setTwitterUrl(String twitterUrl) { this.twitterUrl = twitterUrl; }

    public String getInstagramUrl() { return instagramUrl; }
    public void setInstagramUrl(String instagramUrl) { this.instagramUrl = instagramUrl; }

    public String getSnapchatUrl() { return snapchatUrl; }
    public void setSnapchatUrl(String snapchatUrl) { this.snapchatUrl = snapchatUrl; }

    public String getYoutubeUrl() { return youtubeUrl; }
    public void setYoutubeUrl(String youtubeUrl) { this.youtubeUrl = youtubeUrl; }

    public String getSpotifyUrl() { return spotifyUrl; }
    public void setSpotifyUrl(String spotifyUrl) { this.spotifyUrl = spotifyUrl; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Testing getClass() makes any subclass instance unequal to a SocialMedia, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        SocialMedia other = (SocialMedia) o;
        // Objects.equals treats two nulls as equal and a null against a string as unequal. So a
        // link set without a snapchatUrl matches another only if that one also has none, and the
        // && chain stops at the first differing URL.
        return Objects.equals(facebookUrl, other.facebookUrl) &&
                Objects.equals(twitterUrl, other.twitterUrl) &&
                Objects.equals(instagramUrl, other.instagramUrl) &&
                Objects.equals(snapchatUrl, other.snapchatUrl) &&
                Objects.equals(youtubeUrl, other.youtubeUrl) &&
                Objects.equals(spotifyUrl, other.spotifyUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so equal objects hash equal. Changing a URL after
        // the object is stored in a HashSet or used as a HashMap key changes its hash, and the
        // entry can no longer be found.
        return Objects.hash(facebookUrl, twitterUrl, instagramUrl, snapchatUrl, youtubeUrl, spotifyUrl);
    }
}
