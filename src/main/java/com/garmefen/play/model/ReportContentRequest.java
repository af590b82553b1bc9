/*
 * Forms a report body from a reason in the nested enum plus two identifier strings, one for a
 * podcast and one for a station, each holding a key or pretty URL. All three fields start null,
 * and nothing here requires exactly one identifier to be set.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A listener's report about a station or podcast.
 */
public class ReportContentRequest {
    @JsonProperty("reason")
    private ReasonEnum reason;
    @JsonProperty("podcastKeyOrPrettyUrl")
    private String podcastKeyOrPrettyUrl;
    @JsonProperty("stationKeyOrPrettyUrl")
    private String stationKeyOrPrettyUrl;

    public ReasonEnum getReason() { return reason; }
    public void setReason(ReasonEnum reason) { this.reason = reason; }

    public String getPodcastKeyOrPrettyUrl() { return podcastKeyOrPrettyUrl; }
    public void setPodcastKeyOrPrettyUrl(String podcastKeyOrPrettyUrl) { this.podcastKeyOrPrettyUrl = podcastKeyOrPrettyUrl; }

    public String getStationKeyOrPrettyUrl() { return stationKeyOrPrettyUrl; }
    public void setStationKeyOrPrettyUrl(String stationKeyOrPrettyUrl) { this.stationKeyOrPrettyUrl = stationKeyOrPrettyUrl; }

    /** Why the content is reported. */
    public enum ReasonEnum {
        DMCA_VIOLATION("DMCA_VIOLATION"), LEGAL_ISSUE("LEGAL_ISSUE"), PROMOTES_TERRORISM("PROMOTES_TERRORISM"), SEXUAL_CONTENT("SEXUAL_CONTENT"), SPAM_MISLEADING("SPAM_MISLEADING"), VIOLENT_REPULSIVE_CONTENT("VIOLENT_REPULSIVE_CONTENT");

        private final String value;

        ReasonEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static ReasonEnum fromValue(String text) {
            // The match is exact and case-sensitive: "SPAM_MISLEADING" returns that constant,
            // while "spam_misleading", an unknown reason or null return null. A request read from
            // JSON with such a value therefore carries a null reason instead of causing an error.
            for (ReasonEnum b : ReasonEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
