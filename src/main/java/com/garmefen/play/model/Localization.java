package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A language the application's strings are available in; the id is an ISO 639-2 code.
 */
public class Localization {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
