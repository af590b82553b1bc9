/*
 * Holds one browse tag read from JSON, with an id, a name, a TypeEnum kind, an ISO code, an index
 * name and a station count, plus children that are further Tag objects, so tags nest into a tree
 * of any depth. As a Serializable type, a whole tree can also pass through Java serialization.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A browse tag: a location (with its countries as children) or a genre.
 */
public class Tag implements Serializable {
    /**
     * Fixed at 1, so serialized tags still read back after compatible field changes; changing it
     * makes tags serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("isoCode")
    private String isoCode;
    @JsonProperty("algoliaName")
    private String algoliaName;
    /**
     * Integer rather than int, so a missing count stays null instead of reading as 0.
     */
    @JsonProperty("stationCount")
    private Integer stationCount;
    /**
     * Starts as an empty list, so a tag whose JSON has no children key has no nested tags rather
     * than null children; an explicit JSON null still replaces it.
     */
    @JsonProperty("children")
    private List<Tag> children = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public String getIsoCode() { return isoCode; }
    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }

    public String getAlgoliaName() { return algoliaName; }
    public void setAlgoliaName(String algoliaName) { this.algoliaName = algoliaName; }

    public Integer getStationCount() { return stationCount; }
    public void setStationCount(Integer stationCount) { this.stationCount = stationCount; }

    public List<Tag> getChildren() { return children; }
    public void setChildren(List<Tag> children) { this.children = children; }

    /** Kind of tag. */
    public enum TypeEnum {
        LOCATION("LOCATION"), GENRE("GENRE");

        private final String value;

        TypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            // Exact, case-sensitive match: "GENRE" gives GENRE, while "genre" finds nothing and
            // yields null.
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
