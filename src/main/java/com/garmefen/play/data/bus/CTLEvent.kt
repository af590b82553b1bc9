/*
 * A UIEvent carrying a station id and a phone string, both nullable.
 */
package com.garmefen.play.data.bus

class CTLEvent (val stationId: String?, val phone: String?):UIEvent()
