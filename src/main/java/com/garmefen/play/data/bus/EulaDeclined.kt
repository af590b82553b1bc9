/*
 * An empty ChatEvent subtype posted without data; its class is the signal.
 */
package com.garmefen.play.data.bus

class EulaDeclined : ChatEvent()
