/*
 * Binds a station id and a phone number under the keys "stationId" and "number"; nothing here
 * checks the number's format, so either field may be null or empty.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A call-to-listen request: the station and the number to dial.
 */
public class CtlCallContext {
    @JsonProperty("stationId")
    private String stationId;
    @JsonProperty("number")
    private String number;

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
