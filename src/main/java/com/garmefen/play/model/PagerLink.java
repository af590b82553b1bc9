package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One banner: its image and the URL it opens (station://, channel://, stream://, zpdeeplink:// or web).
 */
public class PagerLink {
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("targetUrl")
    private String targetUrl;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getTargetUrl() { return targetUrl; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
}
