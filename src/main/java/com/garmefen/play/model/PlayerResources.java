/*
 * Groups the stations, channels and streams of one response into three separate lists.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Stations, channels and streams delivered together in one answer.
 */
public class PlayerResources {
    /**
     * All three lists start empty, so a new object's getters return non-null lists. Only a setter
     * given null makes a getter return null, and callers that iterate would then need a null
     * check.
     */
    @JsonProperty("stations")
    private List<Station> stations = new ArrayList<>();
    @JsonProperty("channels")
    private List<Channel> channels = new ArrayList<>();
    @JsonProperty("streams")
    private List<Stream> streams = new ArrayList<>();

    public List<Station> getStations() { return stations; }
    public void setStations(List<Station> stations) { this.stations = stations; }

    public List<Channel> getChannels() { return channels; }
    public void setChannels(List<Channel> channels) { this.channels = channels; }

    public List<Stream> getStreams() { return streams; }
    public void setStreams(List<Stream> streams) { this.streams = streams; }
}
