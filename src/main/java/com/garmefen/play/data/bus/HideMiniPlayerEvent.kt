/*
 * A UIEvent with no fields; its arrival alone carries the meaning.
 */
package com.garmefen.play.data.bus

class HideMiniPlayerEvent : UIEvent() {

}
