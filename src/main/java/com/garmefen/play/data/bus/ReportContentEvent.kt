/*
 * A UIEvent with two nullable keys; either, both or neither may be null.
 */
package com.garmefen.play.data.bus

class ReportContentEvent(
    val podcastKey: String?,
    val stationKey: String?
) : UIEvent()
