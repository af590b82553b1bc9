/*
 * Handles a choice in the player's go-to dialog. Every choice first posts ClosePlayerEvent. Index
 * 0 then posts OpenStationEvent with the current stream's station ID and the negated video check,
 * and any other index posts OpenChannelEvent with the channel ID. A null stream yields empty IDs.
 */
package com.garmefen.play.ui.player

import android.content.DialogInterface

import com.garmefen.play.Utils
import com.garmefen.play.data.bus.ClosePlayerEvent
import com.garmefen.play.data.bus.OpenChannelEvent
import com.garmefen.play.data.bus.OpenStationEvent
import com.garmefen.play.data.bus.UIEventBus

internal class GoToDialogActionHandler(private val fragment: PlayerFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, i: Int) {
        UIEventBus.Companion.getInstance().post(ClosePlayerEvent())
        if (i == 0) {
            UIEventBus.Companion.getInstance().post(OpenStationEvent(fragment.stream?.stationID ?: "", !Utils.isVideo(fragment.stream)))
        } else {
            UIEventBus.Companion.getInstance().post(OpenChannelEvent(fragment.stream?.channelId ?: ""))
        }
    }
}
