/*
 * Extends ChatEvent and not UIEvent; it carries no fields.
 */
package com.garmefen.play.data.bus

class StartAuth : ChatEvent()
