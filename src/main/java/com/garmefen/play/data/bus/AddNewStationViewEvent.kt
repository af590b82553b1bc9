/*
 * A UIEvent subclass with no fields; its type is the whole message.
 */
package com.garmefen.play.data.bus

class AddNewStationViewEvent : UIEvent()
