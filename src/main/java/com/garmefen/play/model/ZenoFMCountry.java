package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A country of the search index.
 */
public class ZenoFMCountry {
    @JsonProperty("name")
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
