package com.garmefen.play.ui.player.busevents

import com.garmefen.play.data.bus.EventBus

/**
 * One shared bus that asks the screen to enter (true) or leave (false) full screen.
 */
class FullScreenRequestBus : EventBus<Boolean>() {
  companion object {
    fun getInstance(): FullScreenRequestBus {
      return instance
    }

    private val instance = FullScreenRequestBus()
  }
}
