/*
 * An open, empty base type that every ChatBus event extends.
 */
package com.garmefen.play.data.bus

open class ChatEvent {
}
