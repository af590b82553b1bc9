/*
 * A field-less UIEvent, so the receiver decides the toggle from its own state.
 */
package com.garmefen.play.data.bus

class TogglePlayerEvent() : UIEvent()
