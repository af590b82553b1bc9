package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A token that opens a stream that needs authorization.
 */
public class StreamToken {
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("name")
    private String name;
    @JsonProperty("value")
    private String value;

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    /** How the token goes with the request: QUERY adds name=value to the URL. */
    public enum TypeEnum {
        QUERY("QUERY");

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
            return null;
        }
    }
}
