package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A search hit: the id and kind of a resource delivered beside it.
 */
public class EntityRef {
    @JsonProperty("uid")
    private String uid;
    @JsonProperty("entityType")
    private EntityTypeEnum entityType;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public EntityTypeEnum getEntityType() { return entityType; }
    public void setEntityType(EntityTypeEnum entityType) { this.entityType = entityType; }

    /** Kind of resource. */
    public enum EntityTypeEnum {
        STATION("STATION"), CHANNEL("CHANNEL");

        private final String value;

        EntityTypeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static EntityTypeEnum fromValue(String text) {
            for (EntityTypeEnum b : EntityTypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
