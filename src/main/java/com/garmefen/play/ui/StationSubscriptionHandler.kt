/*
 * Takes the first station and proceeds only if its first live stream has a non-null url. It then
 * sets the launched flag, logs at debug level and starts that stream via the player manager.
 * Otherwise nothing happens, so a later list can still start playback.
 */
package com.garmefen.play.ui

import android.util.Log
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.media.PlayerManager
import kotlin.jvm.internal.Ref

internal class StationSubscriptionHandler(
    private val streamLaunched: Ref.BooleanRef,
) : (List<Station>) -> Unit {
    override fun invoke(list: List<Station>) {
        list.firstOrNull()?.takeIf { station: Station ->
            station.liveStreams.firstOrNull()?.url != null
        }?.also { station: Station ->
            streamLaunched.element = true
            // The earlier check already ensured this first element exists.
            station.liveStreams.firstOrNull()?.also { stream: Stream ->
                Log.d(TAG, "Playing live stream for station: ${station.name}")
                PlayerManager.instance.onStreamSelected(stream)
            }
        }
    }
}
