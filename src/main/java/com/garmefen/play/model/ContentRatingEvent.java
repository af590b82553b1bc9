/*
 * Keeps one rating as a plain bean whose five fields Jackson reads and writes under the keys named
 * in their annotations. The nested enum converts the rating between its constant and its string
 * form. Every field has an object type and no default, so any key missing from the JSON leaves
 * that field null.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

/**
 * A listener's like or dislike of what is playing.
 */
public class ContentRatingEvent {
    @JsonProperty("value")
    private ValueEnum value;
    @JsonProperty("stationId")
    private String stationId;
    @JsonProperty("streamId")
    private String streamId;
    @JsonProperty("timestamp")
    private Date timestamp;
    @JsonProperty("trackMetadata")
    private String trackMetadata;

    public ValueEnum getValue() { return value; }
    public void setValue(ValueEnum value) { this.value = value; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public String getTrackMetadata() { return trackMetadata; }
    public void setTrackMetadata(String trackMetadata) { this.trackMetadata = trackMetadata; }

    /** The rating. */
    public enum ValueEnum {
        LIKE("LIKE"), DISLIKE("DISLIKE");

        private final String value;

        ValueEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static ValueEnum fromValue(String text) {
            // The match is exact and case-sensitive: "LIKE" gives LIKE, while "like", an unknown
            // string or null all fall through to null, so value can be null after a read without
            // any exception.
            for (ValueEnum b : ValueEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
