package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A language of the search index.
 */
public class ZenoFMLanguage {
    @JsonProperty("name")
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
