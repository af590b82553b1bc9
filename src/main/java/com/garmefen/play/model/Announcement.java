/*
 * Jackson-mapped announcement with value equality over title, content and publishDate.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Objects;

/**
 * A dated message a station publishes on its page.
 */
public class Announcement {
    @JsonProperty("title")
    private String title;
    @JsonProperty("content")
    private String content;
    /**
     * A java.util.Date parsed by the ObjectMapper's date handling, so the accepted format depends
     * on its configuration.
     */
    @JsonProperty("publishDate")
    private Date publishDate;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public Date getPublishDate() { return publishDate; }
    public void setPublishDate(Date publishDate) { this.publishDate = publishDate; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // Announcement.
        if (o == null || getClass() != o.getClass()) return false;
        Announcement other = (Announcement) o;
        return Objects.equals(title, other.title) &&
                Objects.equals(content, other.content) &&
                Objects.equals(publishDate, other.publishDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; a Date is mutable, so changing it
        // after the object is placed in a hash collection changes its hash.
        return Objects.hash(title, content, publishDate);
    }
}
