/*
 * A payload-free UIEvent; it carries nothing beyond its type.
 */
package com.garmefen.play.data.bus

class PreRollAdsClosed() : UIEvent()
