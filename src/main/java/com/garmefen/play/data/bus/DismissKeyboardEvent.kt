/*
 * An empty UIEvent subtype whose class is the entire message.
 */
package com.garmefen.play.data.bus

class DismissKeyboardEvent : UIEvent() {

}
