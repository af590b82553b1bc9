/*
 * Binds three settings for the SMS sign-in prompt as boxed values, so any key missing from the
 * JSON leaves its field null.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * When the SMS sign-in prompt shows and whether it may be skipped.
 */
public class SMSAuthConfig {
    /**
     * Unboxing a null Integer or Boolean, as in if (config.getHardStop()), throws
     * NullPointerException, so each reader needs its own default.
     */
    @JsonProperty("skippableCount")
    private Integer skippableCount;
    @JsonProperty("hardStop")
    private Boolean hardStop;
    @JsonProperty("displayAfter")
    private Integer displayAfter;

    public Integer getSkippableCount() { return skippableCount; }
    public void setSkippableCount(Integer skippableCount) { this.skippableCount = skippableCount; }

    public Boolean getHardStop() { return hardStop; }
    public void setHardStop(Boolean hardStop) { this.hardStop = hardStop; }

    public Integer getDisplayAfter() { return displayAfter; }
    public void setDisplayAfter(Integer displayAfter) { this.displayAfter = displayAfter; }
}
