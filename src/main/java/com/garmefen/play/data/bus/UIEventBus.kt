/*
 * Keeps one UIEventBus in the companion, created when the class loads; the @JvmField field and
 * getInstance() return that same object.
 */
package com.garmefen.play.data.bus

class UIEventBus : EventBus<UIEvent>() {

    companion object {
        @JvmField val instance = UIEventBus()
        fun getInstance() = instance
    }
}
