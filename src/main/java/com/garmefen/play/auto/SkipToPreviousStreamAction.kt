package com.garmefen.play.auto

import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo

/** Plays the given previous stream and updates the service state, or lets the player step back itself. */
internal class SkipToPreviousStreamAction(
    private val service: AutoBrowseService
) : (Stream?) -> Unit {

    override fun invoke(previous: Stream?) {
        if (previous != null) {
            val stationInfo = StreamInfo(previous)
            service.firePlaybackRequested(stationInfo)
            service.lastPlayedMediaId = service.mediaIdForStream(stationInfo)
            PlayerManager.getInstance().onStreamSelected(previous)
        } else {
            PlayerManager.getInstance().prev()
        }
    }
}
