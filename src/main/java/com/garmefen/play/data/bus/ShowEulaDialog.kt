/*
 * Extends ChatEvent rather than UIEvent, so it cannot be sent on the UIEvent-typed bus.
 */
package com.garmefen.play.data.bus

class ShowEulaDialog : ChatEvent()
