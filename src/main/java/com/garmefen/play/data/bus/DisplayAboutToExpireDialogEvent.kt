/*
 * A payload-free UIEvent; observers respond to its type only.
 */
package com.garmefen.play.data.bus

class DisplayAboutToExpireDialogEvent : UIEvent()
