/*
 * Pairs a country's code with its name as two nullable strings under the keys "iso" and "name";
 * PopularCountryResults carries one of these.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A country: ISO 3166 code and name.
 */
public class Country {
    @JsonProperty("iso")
    private String iso;
    @JsonProperty("name")
    private String name;

    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
