/*
 * Collects a search request that can be built by chaining: addSearchFieldsItem, putFiltersItem and
 * maxResults each change this object and return it.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A search request: text, fields to search in, filters by attribute, result limit.
 */
public class SearchParams {
    @JsonProperty("query")
    private String query;
    /**
     * The list starts empty so addSearchFieldsItem can append at once; after setSearchFields(null)
     * that call throws NullPointerException.
     */
    @JsonProperty("searchFields")
    private List<String> searchFields = new ArrayList<>();
    /**
     * Unlike searchFields, this starts null and becomes a HashMap on the first putFiltersItem, so
     * getFilters returns null until a filter is added.
     */
    @JsonProperty("filters")
    private Map<String, List<String>> filters;
    @JsonProperty("maxResults")
    private Integer maxResults;

    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }

    public SearchParams addSearchFieldsItem(String item) { searchFields.add(item); return this; }
    public List<String> getSearchFields() { return searchFields; }
    public void setSearchFields(List<String> searchFields) { this.searchFields = searchFields; }

    public SearchParams putFiltersItem(String key, List<String> item) {
        if (filters == null) filters = new HashMap<>();
        // A second put with the same key replaces the earlier list: putting "genre" with list a,
        // then "genre" with list b, leaves only b.
        filters.put(key, item);
        return this;
    }
    public Map<String, List<String>> getFilters() { return filters; }
    public void setFilters(Map<String, List<String>> filters) { this.filters = filters; }

    public SearchParams maxResults(Integer maxResults) { this.maxResults = maxResults; return this; }
    public Integer getMaxResults() { return maxResults; }
    public void setMaxResults(Integer maxResults) { this.maxResults = maxResults; }
}
