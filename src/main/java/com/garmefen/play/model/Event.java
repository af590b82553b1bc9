/*
 * Holds the data of a usage event as a flat bean that Jackson reads and writes field by field
 * under the annotated JSON keys. Five nested enums fix the allowed strings for name, type,
 * network, source type and screen. All eighteen fields have object types and no defaults, so a
 * caller fills only those that fit the event and the rest stay null. Each enum writes a constant
 * through getValue and reads one through fromValue, which turns any unknown or differently cased
 * string into null instead of failing.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

/**
 * One usage event sent with a Statistic.
 */
public class Event {
    @JsonProperty("timestamp")
    private Date timestamp;
    /**
     * Nothing in this class ties a NameEnum value to a TypeEnum value: each is set on its own, and
     * either may stay null.
     */
    @JsonProperty("name")
    private NameEnum name;
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("stationId")
    private String stationId;
    @JsonProperty("streamId")
    private String streamId;
    /**
     * duration is a boxed Long, so assigning an unset getDuration() to a primitive long throws
     * NullPointerException on unboxing.
     */
    @JsonProperty("duration")
    private Long duration;
    @JsonProperty("itemName")
    private String itemName;
    @JsonProperty("itemId")
    private String itemId;
    @JsonProperty("application")
    private String application;
    @JsonProperty("phoneNumber")
    private String phoneNumber;
    @JsonProperty("url")
    private String url;
    /**
     * This is a free-form string, unrelated to the private value fields inside the nested enums.
     */
    @JsonProperty("value")
    private String value;
    @JsonProperty("referer")
    private String referer;
    @JsonProperty("message")
    private String message;
    @JsonProperty("messageDetails")
    private String messageDetails;
    @JsonProperty("network")
    private NetworkEnum network;
    /**
     * SourceTypeEnum declares no constants, so this field can only ever hold null, whether it is
     * set in code or read from JSON.
     */
    @JsonProperty("sourceType")
    private SourceTypeEnum sourceType;
    @JsonProperty("screen")
    private ScreenEnum screen;

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public NameEnum getName() { return name; }
    public void setName(NameEnum name) { this.name = name; }

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }

    public Long getDuration() { return duration; }
    public void setDuration(Long duration) { this.duration = duration; }

    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }

    public String getApplication() { return application; }
    public void setApplication(String application) { this.application = application; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getMessageDetails() { return messageDetails; }
    public void setMessageDetails(String messageDetails) { this.messageDetails = messageDetails; }

    public NetworkEnum getNetwork() { return network; }
    public void setNetwork(NetworkEnum network) { this.network = network; }

    public SourceTypeEnum getSourceType() { return sourceType; }
    public void setSourceType(SourceTypeEnum sourceType) { this.sourceType = sourceType; }

    public ScreenEnum getScreen() { return screen; }
    public void setScreen(ScreenEnum screen) { this.screen = screen; }

    /** What happened. */
    public enum NameEnum {
        /**
         * Each of the fifty constants' strings equals its name, so getValue() and name() agree. A
         * constant added with a different string would make its JSON text differ from its Java
         * name.
         */
        PLAY("PLAY"), PAUSE("PAUSE"), STOP("STOP"), END("END"), ERROR("ERROR"), SEEK("SEEK"), ABOUT("ABOUT"), ADD_CHANNEL_FAVORITE("ADD_CHANNEL_FAVORITE"), ADD_LANGUAGE("ADD_LANGUAGE"), ADD_PODCAST("ADD_PODCAST"), ADD_STATION("ADD_STATION"), ADD_STATION_FAVORITE("ADD_STATION_FAVORITE"), APPLICATION("APPLICATION"), CALL("CALL"), CHANGE_THEME("CHANGE_THEME"), CHANNEL("CHANNEL"), DELETE_DOWNLOAD("DELETE_DOWNLOAD"), DOWNLOAD("DOWNLOAD"), DOWNLOADS("DOWNLOADS"), EXPLORE("EXPLORE"), HOME("HOME"), LANGUAGE("LANGUAGE"), LIBRARY("LIBRARY"), NOTIFICATIONS("NOTIFICATIONS"), ONBOARDING_COUNTRY("ONBOARDING_COUNTRY"), ONBOARDING_LANGUAGE("ONBOARDING_LANGUAGE"), ONBOARDING_STATIONS("ONBOARDING_STATIONS"), PLAYER("PLAYER"), PREMIUM("PREMIUM"), PRIVACY_POLICY("PRIVACY_POLICY"), PROFILE("PROFILE"), PURCHASE_PREMIUM("PURCHASE_PREMIUM"), PURCHASE_RESULT_CANCELED("PURCHASE_RESULT_CANCELED"), PURCHASE_RESULT_FAILED("PURCHASE_RESULT_FAILED"), PURCHASE_RESULT_OK("PURCHASE_RESULT_OK"), PUSH_OPEN_APP("PUSH_OPEN_APP"), RATE_APP("RATE_APP"), REMOVE_CHANNEL_FAVORITE("REMOVE_CHANNEL_FAVORITE"), REMOVE_STATION_FAVORITE("REMOVE_STATION_FAVORITE"), REWARD_POPUP("REWARD_POPUP"), SEARCH("SEARCH"), SHARE_CHANNEL("SHARE_CHANNEL"), SHARE_STATION("SHARE_STATION"), SHARE_STREAM("SHARE_STREAM"), SMS_AUTH("SMS_AUTH"), SMS_AUTH_CANCEL("SMS_AUTH_CANCEL"), SMS_AUTH_OK("SMS_AUTH_OK"), STATION("STATION"), STREAM("STREAM"), VERSION("VERSION");

        private final String value;

        NameEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        /**
         * toString returns the same string, so logging and string concatenation show the JSON
         * form.
         */
        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static NameEnum fromValue(String text) {
            // The lookup scans values() in declaration order with String.equals, so it takes up to
            // fifty comparisons. "PLAY" returns PLAY; "play" and null return null.
            for (NameEnum b : NameEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Kind of event. */
    public enum TypeEnum {
        /**
         * ERROR and PLAYER also exist in NameEnum, and PLAYER also exists in ScreenEnum. They are
         * distinct types, so a bare ERROR is ambiguous when two of these enums are statically
         * imported, and it must be qualified, e.g. Event.TypeEnum.ERROR.
         */
        PLAYER("PLAYER"), VIEW("VIEW"), ACTION("ACTION"), TIME("TIME"), ERROR("ERROR");

        private final String value;

        TypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            // equals is called on the constant's string, not on text, so a null text matches
            // nothing and returns null without a NullPointerException.
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Network the device was on. */
    public enum NetworkEnum {
        /**
         * Only two networks exist; any other string, such as "ETHERNET", reads as null through
         * fromValue.
         */
        WIFI("WIFI"), MOBILE("MOBILE");

        private final String value;

        NetworkEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static NetworkEnum fromValue(String text) {
            // Exact, case-sensitive match: "WIFI" gives WIFI, while "wifi" gives null.
            for (NetworkEnum b : NetworkEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Where the event came from; the app records none yet. */
    public enum SourceTypeEnum {
        /**
         * The lone semicolon declares an empty constant list, so values() returns an empty array.
         */
        ;

        private final String value;

        /**
         * With no constants this constructor never runs, and value is never assigned.
         */
        SourceTypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static SourceTypeEnum fromValue(String text) {
            // With values() empty the loop body never runs, so every input, whether known or not,
            // yields null.
            for (SourceTypeEnum b : SourceTypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Screen the event happened on. */
    public enum ScreenEnum {
        /**
         * Six of these twelve names (CHANNEL, DOWNLOADS, PLAYER, PREMIUM, SEARCH, STATION) are
         * spelled like NameEnum constants. They are separate types, so getScreen() never equals a
         * NameEnum constant even when the text matches.
         */
        CAROUSEL("CAROUSEL"), CHANNEL("CHANNEL"), DOWNLOADS("DOWNLOADS"), FAVORITE("FAVORITE"), ONBOARDING("ONBOARDING"), PLAYER("PLAYER"), PLAYLIST("PLAYLIST"), PREMIUM("PREMIUM"), RECENT("RECENT"), RECOMMENDED("RECOMMENDED"), SEARCH("SEARCH"), STATION("STATION");

        private final String value;

        ScreenEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static ScreenEnum fromValue(String text) {
            // Same exact-match scan as the other enums: "SEARCH" gives SEARCH, and anything else,
            // null included, gives null.
            for (ScreenEnum b : ScreenEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
