/*
 * Holds one podcast category from the search index: an id, its display text, a parent value and an
 * image string, each mapped to JSON under its field name and null until set.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A podcast category of the search index; parent is empty for a top-level one.
 */
public class ZenoFMPodcastCategory {
    @JsonProperty("id")
    private String id;
    @JsonProperty("text")
    private String text;
    @JsonProperty("parent")
    private String parent;
    @JsonProperty("image")
    private String image;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
