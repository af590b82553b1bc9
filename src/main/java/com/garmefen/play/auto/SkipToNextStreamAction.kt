package com.garmefen.play.auto

import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo

/** Plays the given next stream and updates the service state, or lets the player skip ahead itself. */
internal class SkipToNextStreamAction(
    private val service: AutoBrowseService
) : (Stream?) -> Unit {

    override fun invoke(next: Stream?) {
        if (next != null) {
            val stationInfo = StreamInfo(next)
            service.firePlaybackRequested(stationInfo)
            service.lastPlayedMediaId = service.mediaIdForStream(stationInfo)
            PlayerManager.getInstance().onStreamSelected(next)
        } else {
            PlayerManager.getInstance().next()
        }
    }
}
