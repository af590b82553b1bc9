/*
 * A UIEvent with no data; receivers react to its type alone.
 */
package com.garmefen.play.data.bus

class OpenSearchViewEvent() : UIEvent()
