/*
 * One shared EventBus of ChatEvent, created eagerly and exposed as instance.
 */
package com.garmefen.play.data.bus

class ChatBus : EventBus<ChatEvent>() {

    companion object {
        @JvmField val instance = ChatBus()
        fun getInstance() = instance
    }

}
