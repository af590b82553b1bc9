/*
 * Pairs a Country with a list of EntityRef hits. The list starts empty, but country stays null
 * until it is set, so callers check it before reading its fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Popular stations and channels of the country the query names.
 */
public class PopularCountryResults {
    @JsonProperty("country")
    private Country country;
    @JsonProperty("results")
    private List<EntityRef> results = new ArrayList<>();

    public Country getCountry() { return country; }
    public void setCountry(Country country) { this.country = country; }

    public List<EntityRef> getResults() { return results; }
    public void setResults(List<EntityRef> results) { this.results = results; }
}
