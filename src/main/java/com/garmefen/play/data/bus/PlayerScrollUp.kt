/*
 * A UIEvent without fields, used as a bare signal.
 */
package com.garmefen.play.data.bus

class PlayerScrollUp() : UIEvent()
