package com.garmefen.play.ui.player.busevents

import com.garmefen.play.data.bus.EventBus

/**
 * One shared bus that tells whether the video is shown lean-back (true) or back in the app (false).
 */
class LeanBackStatusBus : EventBus<Boolean>() {
  companion object {
    fun getInstance(): LeanBackStatusBus {
      return instance
    }

    private val instance = LeanBackStatusBus()
  }
}
