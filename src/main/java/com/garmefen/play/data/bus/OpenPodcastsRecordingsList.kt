/*
 * A UIEvent holding a station id plus podcast and audio-only flags.
 */
package com.garmefen.play.data.bus

class OpenPodcastsRecordingsList(val stationId: String, val isPodcast: Boolean, val onlyAudio: Boolean) :
    UIEvent()
