/*
 * A UIEvent holding the id of the station that changed.
 */
package com.garmefen.play.data.bus

class StationUpdatedEvent(val stationId: String) : UIEvent()
