package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A comment in a station's chat topic. Also parsed by Gson from push messages, so the field
 * names are the JSON names.
 */
public class ChatComment {
    @JsonProperty("id")
    private Long id;
    @JsonProperty("comment")
    private String comment;
    @JsonProperty("user")
    private ChatUser user;
    @JsonProperty("date")
    private Date date;
    @JsonProperty("isFlaggedForReview")
    private Boolean isFlaggedForReview;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public ChatUser getUser() { return user; }
    public void setUser(ChatUser user) { this.user = user; }

    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public Boolean getIsFlaggedForReview() { return isFlaggedForReview; }
    public void setIsFlaggedForReview(Boolean isFlaggedForReview) { this.isFlaggedForReview = isFlaggedForReview; }
}
