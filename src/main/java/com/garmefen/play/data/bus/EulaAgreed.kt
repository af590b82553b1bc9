/*
 * A field-less ChatEvent; subscribers on ChatBus match it by class.
 */
package com.garmefen.play.data.bus

class EulaAgreed : ChatEvent()
