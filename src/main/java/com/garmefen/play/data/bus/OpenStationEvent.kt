/*
 * A UIEvent with a station id; isFromAudioScreen is true unless the caller passes false.
 */
package com.garmefen.play.data.bus

class OpenStationEvent(
    val stationId: String,
    val isFromAudioScreen: Boolean = true
) : UIEvent()
