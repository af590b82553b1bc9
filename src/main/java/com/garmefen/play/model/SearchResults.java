/*
 * Gathers a search answer. results holds hits as id-and-kind references, resources holds the
 * objects those hits point at, and popularCountryResults adds a country's popular hits.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the text search: hits, the resources they refer to, popular ones of a country.
 */
public class SearchResults {
    @JsonProperty("results")
    private List<EntityRef> results = new ArrayList<>();
    /**
     * Unlike results, which starts as an empty list, resources and popularCountryResults stay null
     * until they are set, so each needs a null check.
     */
    @JsonProperty("resources")
    private PlayerResources resources;
    @JsonProperty("popularCountryResults")
    private PopularCountryResults popularCountryResults;

    public List<EntityRef> getResults() { return results; }
    public void setResults(List<EntityRef> results) { this.results = results; }

    public PlayerResources getResources() { return resources; }
    public void setResources(PlayerResources resources) { this.resources = resources; }

    public PopularCountryResults getPopularCountryResults() { return popularCountryResults; }
    public void setPopularCountryResults(PopularCountryResults popularCountryResults) { this.popularCountryResults = popularCountryResults; }
}
