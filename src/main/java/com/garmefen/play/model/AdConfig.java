/*
 * Jackson-mapped description of one ad placement: its kind, network, triggering player actions,
 * screen, banner size, ad unit, timing values and keywords. Each enumerated field uses a nested
 * enum whose wire form equals its constant name, and unknown strings map to null rather than to a
 * constant. List fields start empty, while the Integer and enum fields stay null when their keys
 * are absent.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad placement configured for the application. Times are in seconds.
 */
public class AdConfig {
    @JsonProperty("type")
    private TypeEnum type;
    @JsonProperty("vendor")
    private VendorEnum vendor;
    /**
     * Starts empty, so a missing triggers key yields an empty list; an unrecognised trigger string
     * in the array becomes a null element, because TriggersEnum.fromValue returns null for it.
     */
    @JsonProperty("triggers")
    private List<TriggersEnum> triggers = new ArrayList<>();
    @JsonProperty("placement")
    private PlacementEnum placement;
    @JsonProperty("size")
    private SizeEnum size;
    @JsonProperty("adUnit")
    private String adUnit;
    /**
     * Boxed Integer, so null when the key is absent; callers must check before unboxing.
     */
    @JsonProperty("freeTime")
    private Integer freeTime;
    @JsonProperty("rate")
    private Integer rate;
    /**
     * Starts empty like triggers; setKeywords stores whatever it is given, null included.
     */
    @JsonProperty("keywords")
    private List<String> keywords = new ArrayList<>();

    public TypeEnum getType() { return type; }
    public void setType(TypeEnum type) { this.type = type; }

    public VendorEnum getVendor() { return vendor; }
    public void setVendor(VendorEnum vendor) { this.vendor = vendor; }

    /**
     * Returns the stored list itself, so changes made through it alter this config.
     */
    public List<TriggersEnum> getTriggers() { return triggers; }
    public void setTriggers(List<TriggersEnum> triggers) { this.triggers = triggers; }

    public PlacementEnum getPlacement() { return placement; }
    public void setPlacement(PlacementEnum placement) { this.placement = placement; }

    public SizeEnum getSize() { return size; }
    public void setSize(SizeEnum size) { this.size = size; }

    public String getAdUnit() { return adUnit; }
    public void setAdUnit(String adUnit) { this.adUnit = adUnit; }

    public Integer getFreeTime() { return freeTime; }
    public void setFreeTime(Integer freeTime) { this.freeTime = freeTime; }

    public Integer getRate() { return rate; }
    public void setRate(Integer rate) { this.rate = rate; }

    public List<String> getKeywords() { return keywords; }
    public void setKeywords(List<String> keywords) { this.keywords = keywords; }

    /** Kind of ad. */
    public enum TypeEnum {
        /**
         * Each constant's value is its own name, so the JSON text and the Java name match; for
         * example "BANNER" maps to BANNER.
         */
        BANNER("BANNER"), EMBEDDED("EMBEDDED"), INTERSTITIAL("INTERSTITIAL");

        private final String value;

        TypeEnum(String value) { this.value = value; }

        /**
         * Jackson writes the constant as this string when serializing.
         */
        @JsonValue
        public String getValue() { return value; }

        /**
         * Returns the wire string, so string concatenation prints the same text as the JSON.
         */
        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            // Exact, case-sensitive comparison: "banner" or null finds no constant.
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            // Jackson calls fromValue as the creator, so this null is what an unrecognised JSON
            // value becomes.
            return null;
        }
    }

    /** Ad network. */
    public enum VendorEnum {
        /**
         * Same pattern as TypeEnum: the value equals the name, and unknown text gives null.
         */
        ADMOB("ADMOB"), DFP("DFP"), FACEBOOK("FACEBOOK"), PELRORIO("PELRORIO");

        private final String value;

        VendorEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static VendorEnum fromValue(String text) {
            for (VendorEnum b : VendorEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Player action that may show the ad. */
    public enum TriggersEnum {
        /**
         * These constants are the elements of the triggers list.
         */
        PLAY("PLAY"), PAUSE("PAUSE");

        private final String value;

        TriggersEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static TriggersEnum fromValue(String text) {
            for (TriggersEnum b : TriggersEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Screen a banner shows on. */
    public enum PlacementEnum {
        /**
         * A different type from Carousel's ContextEnum, even though HOME appears in both.
         */
        HOME("HOME"), PLAYER("PLAYER"), PROGRAM_LIST("PROGRAM_LIST");

        private final String value;

        PlacementEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static PlacementEnum fromValue(String text) {
            for (PlacementEnum b : PlacementEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }

    /** Banner size. */
    public enum SizeEnum {
        /**
         * Only two sizes are accepted; any other size string deserializes to null.
         */
        SMALL("SMALL"), MEDIUM("MEDIUM");

        private final String value;

        SizeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return value; }

        /** Null for a value this app does not know. */
        @JsonCreator
        public static SizeEnum fromValue(String text) {
            for (SizeEnum b : SizeEnum.values()) {
                if (b.value.equals(text)) return b;
            }
            return null;
        }
    }
}
