/*
 * An empty UIEvent subclass, matched by class alone.
 */
package com.garmefen.play.data.bus

class OpenBrowseFreeStationsViewEvent : UIEvent()
