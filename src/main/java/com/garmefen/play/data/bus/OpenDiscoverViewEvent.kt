/*
 * A UIEvent with no payload, so its type alone is the signal.
 */
package com.garmefen.play.data.bus

class OpenDiscoverViewEvent() : UIEvent()
