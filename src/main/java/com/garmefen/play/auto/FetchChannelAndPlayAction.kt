/*
 * Runs as a no-argument callback after a channel refresh. It opens a fresh Realm, looks up the
 * channel by id, picks its newest stream and asks the service to play it. If no stream is found or
 * anything throws, it reports STATE_ERROR instead. Both the fresh Realm and the supplied
 * callbackRealm are closed on every path, so callers must not use callbackRealm afterwards.
 */
package com.garmefen.play.auto

import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel

import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

/** Starts playback for the newest stream once a channel refresh has completed. */
internal class FetchChannelAndPlayAction(
    private val channelId: String,
    private val service: AutoBrowseService,
    private val callbackRealm: Realm
) : () -> Unit {

    override fun invoke() {
        try {
            val realm = RealmManager.getInstance().newRealmInstance()
            try {
                val channel = realm
                    .query<Channel>("id == $0", channelId)
                    .first()
                    .find()

                // Dates 100 and 200 give the 200 stream first, and undated streams count as 0 so
                // they sort last; a missing channel or empty list yields null.
                val stream = channel
                    ?.streams
                    ?.toList()
                    ?.sortedWith(FetchChannelStreamComparator())
                    ?.firstOrNull()

                Log.d("AndroidAuto", "  fetchChannel done: stream=${stream != null}")
                if (stream != null) {
                    service.playStream(stream)
                } else {
                    Log.w("AndroidAuto", "  fetchChannel: still no streams after API refresh")
                    service.setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0L)
                }
            } finally {
                realm.close()
            }
        } catch (e: Exception) {
            Log.e("AndroidAuto", "  fetchChannel callback error: ${e.message}", e)
            service.setPlaybackState(PlaybackStateCompat.STATE_ERROR, 0L)
        } finally {
            // This runs even when the lookup or playStream throws.
            callbackRealm.close()
        }
    }
}
