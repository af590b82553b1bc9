/*
 * A UIEvent with optional error text that defaults to null.
 */
package com.garmefen.play.data.bus

class ShowConnectivityError(val errorText: String? = null) : UIEvent()
