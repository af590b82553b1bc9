/*
 * A UIEvent pairing a station id with an onlyAudio flag; both are required.
 */
package com.garmefen.play.data.bus

class OpenPodcastsList(
    val stationId: String,
    val onlyAudio: Boolean,
) : UIEvent()
