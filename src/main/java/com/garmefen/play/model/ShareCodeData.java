/*
 * Holds three optional ids, for a stream, a channel and a station, as nullable strings. Nothing
 * here says which of them is set, so a reader checks each one for null.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a share code points at: a stream, a channel or a station.
 */
public class ShareCodeData {
    @JsonProperty("streamId")
    private String streamId;
    @JsonProperty("channelId")
    private String channelId;
    @JsonProperty("stationId")
    private String stationId;

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }

    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }
}
