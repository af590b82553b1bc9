package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner links of a pager (home or discover).
 */
public class Pager {
    @JsonProperty("links")
    private List<PagerLink> links = new ArrayList<>();

    public List<PagerLink> getLinks() { return links; }
    public void setLinks(List<PagerLink> links) { this.links = links; }
}
