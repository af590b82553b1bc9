/*
 * Jackson-mapped carousel definition: id and name, what it lists, the screen it belongs to, a
 * priority value, layout style, column count and PlayerResources. Each of its three nested enums
 * maps JSON strings to constants by exact name match and turns unknown strings into null.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A row of stations, channels or streams shown on the home, explore or video screen.
 */
public class Carousel {
    /**
     * Carousels define no equals, so two instances with the same id are still different objects to
     * collections.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("context")
    private ContextEnum context;
    /**
     * Boxed Integer, null when absent; no ordering is applied in this class.
     */
    @JsonProperty("priority")
    private Integer priority;
    @JsonProperty("layout")
    private LayoutEnum layout;
    /**
     * A Float, so the JSON may give a fractional column count such as 2.5; null when absent.
     */
    @JsonProperty("columns")
    private Float columns;
    @JsonProperty("resources")
    private PlayerResources resources;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public ContextEnum getContext() { return context; }
    public void setContext(ContextEnum context) { this.context = context; }

    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }

    public LayoutEnum getLayout() { return layout; }
    public void setLayout(LayoutEnum layout) { this.layout = layout; }

    public Float getColumns() { return columns; }
    public void setColumns(Float columns) { this.columns = columns; }

    /**
     * Returns the nested object itself.
     */
    public PlayerResources getResources() { return resources; }
    public void setResources(PlayerResources resources) { this.resources = resources; }

    /** What a carousel lists. */
    public enum TypeEnum {
        /**
         * A different type from AdConfig.TypeEnum; STATIONS, CHANNELS, STREAMS and PODCASTS are
         * the only accepted strings.
         */
        STATIONS("STATIONS"), CHANNELS("CHANNELS"), STREAMS("STREAMS"), PODCASTS("PODCASTS");

        private final String value;

        TypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            // A carousel of an unknown type deserializes with type set to null.
            return null;
        }
    }

    /** Screen a carousel belongs to. */
    public enum ContextEnum {
        /**
         * EXPLORER, not EXPLORE, is the accepted string; any other spelling gives null.
         */
        HOME("HOME"), EXPLORER("EXPLORER"), VIDEO("VIDEO");

        private final String value;

        ContextEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static ContextEnum fromValue(String text) {
            for (ContextEnum b : ContextEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** How a carousel is laid out. */
    public enum LayoutEnum {
        /**
         * Only CAROUSEL and GRID map to constants; other layouts become null, so code that chooses
         * a layout must handle null.
         */
        CAROUSEL("CAROUSEL"), GRID("GRID");

        private final String value;

        LayoutEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static LayoutEnum fromValue(String text) {
            for (LayoutEnum b : LayoutEnum.values()) {
                // Case-sensitive equals on the wire string, as in the other enums.
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
