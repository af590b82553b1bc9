/*
 * A UIEvent subclass with no data; only its type is matched.
 */
package com.garmefen.play.data.bus

class DismissConnectivityError : UIEvent()
