package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A dated message a station publishes on its page.
 */
public class Announcement {
    @JsonProperty("title")
    private String title;
    @JsonProperty("content")
    private String content;
    @JsonProperty("publishDate")
    private Date publishDate;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public Date getPublishDate() { return publishDate; }
    public void setPublishDate(Date publishDate) { this.publishDate = publishDate; }
}
