/*
 * Holds one batch of usage events with the time it refers to, read from and written to JSON under
 * the keys timestamp and events.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A batch of usage events.
 */
public class Statistic {
    @JsonProperty("timestamp")
    private Date timestamp;
    /**
     * Starts as an empty list, so events can be added to a new batch without a null check, while
     * setEvents keeps the caller's list itself.
     */
    @JsonProperty("events")
    private List<Event> events = new ArrayList<>();

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public List<Event> getEvents() { return events; }
    public void setEvents(List<Event> events) { this.events = events; }
}
