/*
 * A payload-free UIEvent; only its type is meaningful to observers.
 */
package com.garmefen.play.data.bus

class OpenBrowseRootViewEvent : UIEvent()
