/*
 * Jackson-mapped channel holding its details, its station (both as an id and as a nested object),
 * its latest stream and its list of streams. equals and hashCode cover the same fourteen fields,
 * so equality of two channels also depends on how Stream and Station define equals and hashCode.
 * The list fields start empty, and ContentTypeEnum maps JSON strings to constants, returning null
 * for unknown ones.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A podcast or show channel with its episodes. Two channels are equal when all their fields are.
 */
public class Channel {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("image")
    private String image;
    @JsonProperty("description")
    private String description;
    @JsonProperty("streamCount")
    private Integer streamCount;
    /**
     * A nested Stream, compared and hashed in full through its own equals and hashCode.
     */
    @JsonProperty("lastUpdateStream")
    private Stream lastUpdateStream;
    @JsonProperty("premiumContent")
    private Boolean premiumContent;
    @JsonProperty("contentType")
    private ContentTypeEnum contentType;
    @JsonProperty("shareLink")
    private String shareLink;
    /**
     * The getter is getIsPodcast, which gives the property name isPodcast and matches this
     * annotation, so Jackson binds a single property.
     */
    @JsonProperty("isPodcast")
    private Boolean isPodcast;
    /**
     * Starts empty, so an absent key gives an empty list, and equals then treats a missing list
     * and an empty array alike.
     */
    @JsonProperty("categories")
    private List<String> categories = new ArrayList<>();
    /**
     * stationId and station are stored independently; nothing here keeps them consistent.
     */
    @JsonProperty("stationId")
    private String stationId;
    @JsonProperty("station")
    private Station station;
    /**
     * Starts empty; getStreams returns this list itself, so adding to it changes equality and the
     * hash.
     */
    @JsonProperty("streams")
    private List<Stream> streams = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Integer getStreamCount() { return streamCount; }
    public void setStreamCount(Integer streamCount) { this.streamCount = streamCount; }

    public Stream getLastUpdateStream() { return lastUpdateStream; }
    public void setLastUpdateStream(Stream lastUpdateStream) { this.lastUpdateStream = lastUpdateStream; }

    public Boolean getPremiumContent() { return premiumContent; }
    public void setPremiumContent(Boolean premiumContent) { this.premiumContent = premiumContent; }

    public ContentTypeEnum getContentType() { return contentType; }
    public void setContentType(ContentTypeEnum contentType) { this.contentType = contentType; }

    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }

    public Boolean getIsPodcast() { return isPodcast; }
    public void setIsPodcast(Boolean isPodcast) { this.isPodcast = isPodcast; }

    public List<String> getCategories() { return categories; }
    public void setCategories(List<String> categories) { this.categories = categories; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public Station getStation() { return station; }
    public void setStation(Station station) { this.station = station; }

    public List<Stream> getStreams() { return streams; }
    public void setStreams(List<Stream> streams) { this.streams = streams; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A getClass check, so a subclass never equals a plain Channel.
        if (o == null || getClass() != o.getClass()) return false;
        Channel other = (Channel) o;
        // Compares every field with Objects.equals, which treats two nulls as equal and compares
        // lists element by element in order, so the same streams in a different order make two
        // channels unequal.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) &&
                Objects.equals(image, other.image) &&
                Objects.equals(description, other.description) &&
                Objects.equals(streamCount, other.streamCount) &&
                Objects.equals(lastUpdateStream, other.lastUpdateStream) &&
                Objects.equals(premiumContent, other.premiumContent) &&
                Objects.equals(contentType, other.contentType) &&
                Objects.equals(shareLink, other.shareLink) &&
                Objects.equals(isPodcast, other.isPodcast) &&
                Objects.equals(categories, other.categories) &&
                Objects.equals(stationId, other.stationId) &&
                Objects.equals(station, other.station) && Objects.equals(streams, other.streams);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal channels have equal hashes; the
        // cost grows with the number of streams.
        return Objects.hash(id, name, image, description, streamCount, lastUpdateStream,
                premiumContent, contentType, shareLink, isPodcast, categories, stationId, station,
                streams);
    }

    /** Kind of content a station, channel or application carries. */
    public enum ContentTypeEnum {
        /**
         * The same constants as Application.ContentTypeEnum but a distinct type, so convert
         * between the two through getValue.
         */
        AUDIO("AUDIO"), VIDEO("VIDEO"), MIXED("MIXED");

        private final String value;

        ContentTypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static ContentTypeEnum fromValue(String text) {
            for (ContentTypeEnum b : ContentTypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            // Unknown or null text returns null, leaving contentType null.
            return null;
        }
    }
}
