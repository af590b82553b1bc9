/*
 * A field-less UIEvent subtype; subscribers react to its arrival only.
 */
package com.garmefen.play.data.bus

class ClosePlayerEvent:UIEvent() {
}
