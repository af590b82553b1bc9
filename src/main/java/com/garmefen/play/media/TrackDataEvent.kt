/*
 * Pairs a TrackData value with the StreamInfo it belongs to.
 */
package com.garmefen.play.media

data class TrackDataEvent(val stream: StreamInfo, val trackData: TrackData)
