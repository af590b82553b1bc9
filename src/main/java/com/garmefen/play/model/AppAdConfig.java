/*
 * Holds the ad placement list read from the appAds key; the list starts empty, so a missing key
 * yields no placements.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * All ad placements of the application.
 */
public class AppAdConfig {
    @JsonProperty("appAds")
    private List<AdConfig> appAds = new ArrayList<>();

    public List<AdConfig> getAppAds() { return appAds; }
    public void setAppAds(List<AdConfig> appAds) { this.appAds = appAds; }
}
