/*
 * Handles a downward swipe on the mini player by calling PlayerManager's stop with true and then
 * posting HideMiniPlayerEvent.
 */
package com.garmefen.play.ui.player

import androidx.fragment.app.FragmentActivity

import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.PlayerManager

class MiniPlayerSwipeListener(activity: FragmentActivity) : SwipeListener(activity) {
    override fun onSwipeBottom() {
        PlayerManager.Companion.getInstance().stop(true)
        UIEventBus.Companion.getInstance().post(HideMiniPlayerEvent())
    }
}
