/*
 * Holds a station's logo and poster URLs with value equality, so two Images objects with the same
 * pair of strings compare and hash alike.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Image URLs of a station.
 */
public class Images {
    @JsonProperty("logo")
    private String logo;
    @JsonProperty("poster")
    private String poster;

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Testing getClass() rather than instanceof means a subclass instance never equals an
        // Images, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Images other = (Images) o;
        return Objects.equals(logo, other.logo) && Objects.equals(poster, other.poster);
    }

    @Override
    public int hashCode() {
        // Hashing the same two fields keeps hashCode consistent with equals; with both fields null
        // the result is 31*(31*1+0)+0 = 961.
        return Objects.hash(logo, poster);
    }
}
