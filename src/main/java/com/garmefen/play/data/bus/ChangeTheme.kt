/*
 * A UIEvent with no payload; receiving it is the entire signal.
 */
package com.garmefen.play.data.bus

class ChangeTheme : UIEvent()
