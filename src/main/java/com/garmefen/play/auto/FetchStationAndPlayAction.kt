/*
 * Runs as a no-argument callback after a station refresh. It opens a fresh Realm, looks up the
 * station by id and plays the first entry of its liveStreams, without any sorting. A missing
 * station, empty liveStreams or any exception ends in STATE_ERROR. The fresh Realm and the
 * supplied callbackRealm are both closed whatever happens.
 */
package com.garmefen.play.auto

import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Station

import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

/** Starts playback for the first live stream once a station refresh has completed. */
internal class FetchStationAndPlayAction(
    private val stationId: String,
    private val service: AutoBrowseService,
    private val callbackRealm: Realm
) : () -> Unit {

    override fun invoke() {
        try {
            val realm = RealmManager.getInstance().newRealmInstance()
            try {
                val station = realm
                    .query<Station>("id == $0", stationId)
                    .first()
                    .find()

                // A null station, null list or empty list all give null here.
                val stream = station?.liveStreams?.firstOrNull()
                Log.d("AndroidAuto", "  fetchStation done: stream=${stream != null}")
                if (stream != null) {
                    service.playStream(stream)
                } else {
                    Log.w("AndroidAuto", "  fetchStation: still no liveStreams after API refresh")
                    service.setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0L)
                }
            } finally {
                realm.close()
            }
        } catch (e: Exception) {
            Log.e("AndroidAuto", "  fetchStation callback error: ${e.message}", e)
            // An exception from playStream also lands here after the inner finally has closed the
            // fresh Realm.
            service.setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0L)
        } finally {
            callbackRealm.close()
        }
    }
}
