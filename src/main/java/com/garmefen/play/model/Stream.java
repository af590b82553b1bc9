/*
 * Carries one stream's data between JSON and the app: Jackson fills the seventeen fields through
 * their @JsonProperty keys, TypeEnum turns the type string into a constant, and equals and
 * hashCode treat two streams as the same only when every field matches. Every field is a reference
 * type, so each may be null when the JSON leaves it out, except needsAuth, which starts as false.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;
import java.util.Objects;

/**
 * A playable stream: a station's live stream or a channel's episode. Durations are in seconds.
 */
public class Stream {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("url")
    private String url;
    /**
     * Boolean rather than boolean, so a stream whose JSON has no live key keeps null, which
     * callers must tell apart from false.
     */
    @JsonProperty("live")
    private Boolean live;
    @JsonProperty("duration")
    private Long duration;
    /**
     * Starts as false, so JSON without needsAuth reads as not needing a token, but an explicit
     * JSON null still overwrites it with null.
     */
    @JsonProperty("needsAuth")
    private Boolean needsAuth = false;
    /**
     * Ends up null when the JSON type string matches no constant, because fromValue returns null
     * instead of throwing.
     */
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("image")
    private String image;
    @JsonProperty("creationTime")
    private Date creationTime;
    @JsonProperty("premiumContent")
    private Boolean premiumContent;
    @JsonProperty("urlAdFull")
    private String urlAdFull;
    @JsonProperty("shareLink")
    private String shareLink;
    @JsonProperty("isSeekable")
    private Boolean isSeekable;
    @JsonProperty("vastTagUrl")
    private String vastTagUrl;
    @JsonProperty("stationId")
    private String stationId;
    @JsonProperty("channelId")
    private String channelId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public Boolean getLive() { return live; }
    public void setLive(Boolean live) { this.live = live; }

    public Long getDuration() { return duration; }
    public void setDuration(Long duration) { this.duration = duration; }

    public Boolean getNeedsAuth() { return needsAuth; }
    public void setNeedsAuth(Boolean needsAuth) { this.needsAuth = needsAuth; }

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public Date getCreationTime() { return creationTime; }
    public void setCreationTime(Date creationTime) { this.creationTime = creationTime; }

    public Boolean getPremiumContent() { return premiumContent; }
    public void setPremiumContent(Boolean premiumContent) { this.premiumContent = premiumContent; }

    public String getUrlAdFull() { return urlAdFull; }
    public void setUrlAdFull(String urlAdFull) { this.urlAdFull = urlAdFull; }

    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }

    public Boolean getIsSeekable() { return isSeekable; }
    public void setIsSeekable(Boolean isSeekable) { this.isSeekable = isSeekable; }

    public String getVastTagUrl() { return vastTagUrl; }
    public void setVastTagUrl(String vastTagUrl) { this.vastTagUrl = vastTagUrl; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Stream and the comparison stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Stream other = (Stream) o;
        // Compares all seventeen fields with Objects.equals, so two nulls count as equal and
        // creationTime compares by its millisecond value; two streams with the same id but a
        // different shareLink are not equal.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) &&
                Objects.equals(description, other.description) && Objects.equals(url, other.url) &&
                Objects.equals(live, other.live) && Objects.equals(duration, other.duration) &&
                Objects.equals(needsAuth, other.needsAuth) && Objects.equals(type, other.type) &&
                Objects.equals(image, other.image) && Objects.equals(creationTime, other.creationTime) &&
                Objects.equals(premiumContent, other.premiumContent) &&
                Objects.equals(urlAdFull, other.urlAdFull) && Objects.equals(shareLink, other.shareLink) &&
                Objects.equals(isSeekable, other.isSeekable) &&
                Objects.equals(vastTagUrl, other.vastTagUrl) &&
                Objects.equals(stationId, other.stationId) && Objects.equals(channelId, other.channelId);
    }

    @Override
    public int hashCode() {
        // Hashes the same seventeen fields as equals, so equal streams hash alike; changing any
        // field changes the hash, so a Stream should not be altered while it is a key in a
        // hash-based set or map.
        return Objects.hash(id, name, description, url, live, duration, needsAuth, type, image,
                creationTime, premiumContent, urlAdFull, shareLink, isSeekable, vastTagUrl,
                stationId, channelId);
    }

    /** Format of a stream; the player is chosen from it. */
    public enum TypeEnum {
        /**
         * Each constant's JSON string equals its name; getValue writes that string out and
         * fromValue reads it back.
         */
        MP3("MP3"), AAC("AAC"), OPUS("OPUS"), VORBIS("VORBIS"), MP4("MP4"), MPG("MPG"), YOUTUBE("YOUTUBE"), DAILYMOTION("DAILYMOTION");

        private final String value;

        TypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            // Matching is exact and case-sensitive: "MP3" gives MP3, but "mp3" or a null text
            // finds nothing and falls through to null.
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
