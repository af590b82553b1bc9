package com.garmefen.play.ui.player.busevents

import com.garmefen.play.data.bus.EventBus

/**
 * One shared bus that tells whether the screen is in full screen now.
 */
class FullScreenStatusBus : EventBus<Boolean>() {
  companion object {
    fun getInstance(): FullScreenStatusBus {
      return instance
    }

    private val instance = FullScreenStatusBus()
  }
}
