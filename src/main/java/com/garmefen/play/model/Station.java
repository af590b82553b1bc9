/*
 * Models a station as a mutable bean: Jackson maps each of its twenty-five fields to the JSON key
 * in its annotation, three lists hold announcements, channels and live streams, and the nested
 * enum fixes the content kinds. equals and hashCode both cover the lists, so a single differing
 * channel or stream makes two stations unequal. Every field has a setter, so a Station kept in a
 * hash-based set or map must not change after insertion.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A radio station as the REST API describes it: its live streams, its podcast channels and its page
 * details. Two stations are equal when all their fields are, so a list reloaded from the server keeps
 * the selections made in the list before.
 */
public class Station {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    /**
     * Images compares logo and poster by value, so a reload that builds new Images objects with
     * the same URLs still counts as equal here.
     */
    @JsonProperty("images")
    private Images images;
    /**
     * Integer fields such as priority, showCount, featured and sponsored are boxed: unset means
     * null, which equals does not treat as 0.
     */
    @JsonProperty("priority")
    private Integer priority;
    /**
     * chatTopic is a plain string, not the ChatTopic type in this package.
     */
    @JsonProperty("chatTopic")
    private String chatTopic;
    /**
     * Boolean flags take three states. A station whose downloadsDisabled is null is unequal to one
     * where it is false, even when both mean "enabled" to a caller.
     */
    @JsonProperty("downloadsDisabled")
    private Boolean downloadsDisabled;
    @JsonProperty("website")
    private String website;
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("showCount")
    private Integer showCount;
    /**
     * An unknown content type string reads as null through ContentTypeEnum.fromValue, so callers
     * handle a null contentType.
     */
    @JsonProperty("contentType")
    private ContentTypeEnum contentType;
    @JsonProperty("shareLink")
    private String shareLink;
    @JsonProperty("zenoLiveServerUrl")
    private String zenoLiveServerUrl;
    @JsonProperty("zenoLiveConferenceId")
    private String zenoLiveConferenceId;
    @JsonProperty("enableContentRating")
    private Boolean enableContentRating;
    @JsonProperty("socialMedia")
    private SocialMedia socialMedia;
    @JsonProperty("support")
    private Support support;
    @JsonProperty("genre")
    private String genre;
    @JsonProperty("city")
    private String city;
    /**
     * country is a plain string here, not the Country object that PopularCountryResults uses.
     */
    @JsonProperty("country")
    private String country;
    @JsonProperty("featured")
    private Integer featured;
    @JsonProperty("sponsored")
    private Integer sponsored;
    /**
     * The three lists start empty, so a new Station has non-null lists. Passing null to a setter
     * replaces that, and equals then sees an empty list and null as different.
     */
    @JsonProperty("announcements")
    private List<Announcement> announcements = new ArrayList<>();
    @JsonProperty("channels")
    private List<Channel> channels = new ArrayList<>();
    @JsonProperty("liveStreams")
    private List<Stream> liveStreams = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Images getImages() { return images; }
    public void setImages(Images images) { this.images = images; }

    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }

    public String getChatTopic() { return chatTopic; }
    public void setChatTopic(String chatTopic) { this.chatTopic = chatTopic; }

    public Boolean getDownloadsDisabled() { return downloadsDisabled; }
    public void setDownloadsDisabled(Boolean downloadsDisabled) { this.downloadsDisabled = downloadsDisabled; }

    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public Integer getShowCount() { return showCount; }
    public void setShowCount(Integer showCount) { this.showCount = showCount; }

    public ContentTypeEnum getContentType() { return contentType; }
    public void setContentType(ContentTypeEnum contentType) { this.contentType = contentType; }

    public String getShareLink() { return shareLink; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }

    public String getZenoLiveServerUrl() { return zenoLiveServerUrl; }
    public void setZenoLiveServerUrl(String zenoLiveServerUrl) { this.zenoLiveServerUrl = zenoLiveServerUrl; }

    public String getZenoLiveConferenceId() { return zenoLiveConferenceId; }
    public void setZenoLiveConferenceId(String zenoLiveConferenceId) { this.zenoLiveConferenceId = zenoLiveConferenceId; }

    public Boolean getEnableContentRating() { return enableContentRating; }
    public void setEnableContentRating(Boolean enableContentRating) { this.enableContentRating = enableContentRating; }

    public SocialMedia getSocialMedia() { return socialMedia; }
    public void setSocialMedia(SocialMedia socialMedia) { this.socialMedia = socialMedia; }

    public Support getSupport() { return support; }
    public void setSupport(Support support) { this.support = support; }

    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public Integer getFeatured() { return featured; }
    public void setFeatured(Integer featured) { this.featured = featured; }

    public Integer getSponsored() { return sponsored; }
    public void setSponsored(Integer sponsored) { this.sponsored = sponsored; }

    public List<Announcement> getAnnouncements() { return announcements; }
    public void setAnnouncements(List<Announcement> announcements) { this.announcements = announcements; }

    public List<Channel> getChannels() { return channels; }
    public void setChannels(List<Channel> channels) { this.channels = channels; }

    public List<Stream> getLiveStreams() { return liveStreams; }
    public void setLiveStreams(List<Stream> liveStreams) { this.liveStreams = liveStreams; }

    /**
     * Two stations are equal only when all twenty-five fields match; the doc comment above gives
     * the reason.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() test keeps equals symmetric, because a subclass instance never equals a
        // Station.
        if (o == null || getClass() != o.getClass()) return false;
        Station other = (Station) o;
        // The && chain stops at the first differing field. Lists are compared with List.equals,
        // which needs the same size and equal elements in the same order, so a reload that returns
        // the same channels in a different order makes the stations unequal.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) &&
                Objects.equals(description, other.description) &&
                Objects.equals(images, other.images) && Objects.equals(priority, other.priority) &&
                Objects.equals(chatTopic, other.chatTopic) &&
                Objects.equals(downloadsDisabled, other.downloadsDisabled) &&
                Objects.equals(website, other.website) && Objects.equals(phone, other.phone) &&
                Objects.equals(showCount, other.showCount) &&
                Objects.equals(contentType, other.contentType) &&
                Objects.equals(shareLink, other.shareLink) &&
                Objects.equals(zenoLiveServerUrl, other.zenoLiveServerUrl) &&
                Objects.equals(zenoLiveConferenceId, other.zenoLiveConferenceId) &&
                Objects.equals(enableContentRating, other.enableContentRating) &&
                Objects.equals(socialMedia, other.socialMedia) &&
                Objects.equals(support, other.support) && Objects.equals(genre, other.genre) &&
                Objects.equals(city, other.city) && Objects.equals(country, other.country) &&
                Objects.equals(featured, other.featured) &&
                Objects.equals(sponsored, other.sponsored) &&
                Objects.equals(announcements, other.announcements) &&
                Objects.equals(channels, other.channels) &&
                Objects.equals(liveStreams, other.liveStreams);
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty-five fields as equals, so equal stations hash equal; a field
        // added to one method but not the other breaks that. Each call also hashes all three lists
        // element by element, so its cost grows with the number of channels and streams.
        return Objects.hash(id, name, description, images, priority, chatTopic, downloadsDisabled,
                website, phone, showCount, contentType, shareLink, zenoLiveServerUrl,
                zenoLiveConferenceId, enableContentRating, socialMedia, support, genre, city,
                country, featured, sponsored, announcements, channels, liveStreams);
    }

    /** Kind of content a station, channel or application carries. */
    public enum ContentTypeEnum {
        /**
         * There are three kinds, each written as its own name, so MIXED appears in JSON as
         * "MIXED".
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
            // The match is exact and case-sensitive: "VIDEO" gives VIDEO, while "Video", an
            // unknown kind or null give null, and no exception is thrown.
            for (ContentTypeEnum b : ContentTypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
