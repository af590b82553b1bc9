/*
 * Jackson-mapped application settings: localizations, premium package, content type, feature
 * flags, SMS auth config, GDPR flags and extra stream query parameters. Some Boolean flags default
 * to false, so an absent key reads as false. Others default to null and keep a third, unset state
 * that callers must handle.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's settings as the server sends them at start.
 */
public class Application {
    /**
     * Starts empty; a missing localizations key yields an empty list.
     */
    @JsonProperty("localizations")
    private List<Localization> localizations = new ArrayList<>();
    @JsonProperty("premiumPackageId")
    private String premiumPackageId;
    @JsonProperty("youtubeApiKey")
    private String youtubeApiKey;
    @JsonProperty("contentType")
    private ContentTypeEnum contentType;
    /**
     * No default: null when the key is absent, so unboxing it directly throws
     * NullPointerException.
     */
    @JsonProperty("showVideoTab")
    private Boolean showVideoTab;
    /**
     * Defaults to false, so an absent key leaves it false.
     */
    @JsonProperty("downloadsDisabled")
    private Boolean downloadsDisabled = false;
    @JsonProperty("numberEightEnabled")
    private Boolean numberEightEnabled;
    @JsonProperty("smsAuth")
    private SMSAuthConfig smsAuth;
    /**
     * Defaults to false like downloadsDisabled, whereas gdprUserConsent below has no default and
     * can stay null.
     */
    @JsonProperty("gdprCountry")
    private Boolean gdprCountry = false;
    @JsonProperty("gdprUserConsent")
    private Boolean gdprUserConsent;
    /**
     * No default, so the field is null rather than an empty map when the key is absent; iterate it
     * only after a null check.
     */
    @JsonProperty("streamQueryParams")
    private Map<String, String> streamQueryParams;
    /**
     * One of three Boolean fields that default to false, with downloadsDisabled and gdprCountry.
     */
    @JsonProperty("payfoneAuthRequired")
    private Boolean payfoneAuthRequired = false;

    public List<Localization> getLocalizations() { return localizations; }
    public void setLocalizations(List<Localization> localizations) { this.localizations = localizations; }

    public String getPremiumPackageId() { return premiumPackageId; }
    public void setPremiumPackageId(String premiumPackageId) { this.premiumPackageId = premiumPackageId; }

    public String getYoutubeApiKey() { return youtubeApiKey; }
    public void setYoutubeApiKey(String youtubeApiKey) { this.youtubeApiKey = youtubeApiKey; }

    public ContentTypeEnum getContentType() { return contentType; }
    public void setContentType(ContentTypeEnum contentType) { this.contentType = contentType; }

    public Boolean getShowVideoTab() { return showVideoTab; }
    public void setShowVideoTab(Boolean showVideoTab) { this.showVideoTab = showVideoTab; }

    public Boolean getDownloadsDisabled() { return downloadsDisabled; }
    public void setDownloadsDisabled(Boolean downloadsDisabled) { this.downloadsDisabled = downloadsDisabled; }

    public Boolean getNumberEightEnabled() { return numberEightEnabled; }
    public void setNumberEightEnabled(Boolean numberEightEnabled) { this.numberEightEnabled = numberEightEnabled; }

    public SMSAuthConfig getSmsAuth() { return smsAuth; }
    public void setSmsAuth(SMSAuthConfig smsAuth) { this.smsAuth = smsAuth; }

    public Boolean getGdprCountry() { return gdprCountry; }
    public void setGdprCountry(Boolean gdprCountry) { this.gdprCountry = gdprCountry; }

    public Boolean getGdprUserConsent() { return gdprUserConsent; }
    public void setGdprUserConsent(Boolean gdprUserConsent) { this.gdprUserConsent = gdprUserConsent; }

    /**
     * Returns the stored map itself, or null.
     */
    public Map<String, String> getStreamQueryParams() { return streamQueryParams; }
    public void setStreamQueryParams(Map<String, String> streamQueryParams) { this.streamQueryParams = streamQueryParams; }

    public Boolean getPayfoneAuthRequired() { return payfoneAuthRequired; }
    public void setPayfoneAuthRequired(Boolean payfoneAuthRequired) { this.payfoneAuthRequired = payfoneAuthRequired; }

    /** Kind of content a station, channel or application carries. */
    public enum ContentTypeEnum {
        /**
         * A separate type from Channel.ContentTypeEnum despite identical constants, so values of
         * the two are not interchangeable; compare them through getValue.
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
            // An unrecognised content type, or one in different letter case such as "audio",
            // becomes null and leaves contentType null.
            return null;
        }
    }
}
