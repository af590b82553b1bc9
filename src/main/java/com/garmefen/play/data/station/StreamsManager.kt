/*
 * Keeps locally stored streams in a Realm database in step with the backend and with playback. All
 * access goes through one background handler thread. The singleton starts that thread and opens
 * its Realm on it during construction. Write methods post blocks to the same handler, so they run
 * in order on the thread that owns the Realm. The methods that take a MutableRealm expect to run
 * inside a write transaction the caller has already opened. The eligibility checks combine
 * subscription state with each stream's premium or live flags.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.Utils
import com.garmefen.play.api.ApplicationsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream as RealmStream
import com.garmefen.play.data.realm.toRealmInstant
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Stream
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import java.util.Date

class StreamsManager {

    val applicationsApi = ANRetrofit(
        Common.instance.apiUrl,
        ApplicationsApi::class.java)

    var realmHandler: Handler? = null

    /**
     * Stays null until the block posted in init runs on the handler thread, which is why every use
     * goes through a safe call.
     */
    var realm: Realm? = null

    companion object {
        internal const val TAG = "StreamsManager"
        @JvmField val instance = StreamsManager()
        fun getInstance() = instance
    }

    init {
        Profiler.instance.start("$TAG:init")
        HandlerThread(TAG).let {
            it.start()
            realmHandler = Handler(it.looper)
        }
        // The Realm is opened inside a posted block, so it belongs to the handler thread. Blocks
        // posted later run after it, in order, and on that same thread.
        realmHandler!!.post {
          realm = RealmManager.instance.newRealmInstance()
        }
        Profiler.instance.end("$TAG:init")
    }

    fun refreshRecentlyListened() {
        Profiler.instance.start("$TAG:refreshRecentlyListened")
        // The stored stream ids are read on the handler thread, because that thread owns the
        // Realm.
        realmHandler?.post {
            val streamIds = getRecentlyListened()
            applicationsApi.service?.getPlayerResources(streamIds)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe(
                    { streams ->
                        realmHandler?.post {
                            // The backend result arrives on a computation thread, so the write is
                            // posted back to the handler before the Realm is touched.
                            realm?.writeBlocking {
                                // Local ids the backend no longer returns. For example, stored [a,
                                // b, c] and returned [b, c, d] leave {a}.
                                val ids = streamIds?.subtract(streams.streams.map{ it.id }.toSet())
                                ids?.forEach { streamId ->
                                    Log.d(TAG, "Found extra stream to delete$streamId")
                                }
                                // If streamIds is null, ids is null too. The else branch then
                                // deletes nothing by id but still purges streams flagged as
                                // deleted.
                                if (ids != null && ids.isEmpty()) {
                                    Log.d(TAG, "Nothing updated in refreshRecentlyListened")
                                } else {
                                    Log.d(TAG, "refreshRecentlyListened is performing....")
                                    (ids?.toList() ?: listOf()).forEach { id->
                                        // Delete the streams that aren't returned from backend
                                        val stream = query<RealmStream>("id == $0", id).first().find()
                                        // Streams that are downloaded are kept even when the
                                        // backend drops them.
                                        if (stream == null || DownloadManager.instance.isStreamDownloaded(stream)) {
                                            return@forEach
                                        }
                                        Log.d(TAG, "Stream to be deleted ${stream.id}")
                                        delete(stream)
                                    }
                                    // Delete all streams that are weirdly still there but deleted
                                    query<RealmStream>("deleted == true").find().forEach { s -> delete(s) }
                                }
                            }
                        }
                    },
                    { e ->
                        Log.e(TAG, "Could not retrieve ...$streamIds", e)
                    }
                )
        }
        Profiler.instance.end("$TAG:refreshRecentlyListened")
    }

    /**
     * Must run inside a write transaction. A missing stream is first created as a managed object
     * holding only its id, then filled from the remote data.
     */
    fun updateStream(c: com.garmefen.play.model.Stream, realm: MutableRealm) {
        var stream = realm.query<RealmStream>("id == $0", c.id).first().find()
        if (stream == null) {
            stream = realm.copyToRealm(RealmStream().apply {
                this.id = c.id
            })
        }
        stream.updateWithRemoteData(c)
    }

    /**
     * Returns early if the station already lists the stream, so no duplicate links are made. It
     * does nothing if either the station or the stream is missing.
     */
    fun addLiveStreamToStation(id: String?, stationId: String?, realm: MutableRealm) {
        val station = realm.query<Station>("id == $0", stationId).first().find()
        val stream = realm.query<RealmStream>("id == $0", id).first().find()
        // Check if we have the stream in there already
        if (station?.liveStreams?.firstOrNull { it.id == id }  != null) {
            return
        }
        if (station != null && stream != null) {
            station.liveStreams.add(stream)
        }
    }

    /**
     * Same rules as for stations: an existing link is left alone, and a missing channel or stream
     * means nothing is added.
     */
    fun addStreamToChannel(id: String?, channelId: String?, realm: MutableRealm) {
        val channel = realm.query<Channel>("id == $0", channelId).first().find()
        val stream = realm.query<RealmStream>("id == $0", id).first().find()
        if (channel != null) {
            // Check if we have the stream in there already
            if (channel.streams.firstOrNull { it.id == id }  != null) {
                return
            }
            if (stream != null) {
                channel.streams.add(stream)
            }
        }
    }

    /**
     * The timestamp is set only for eligible streams. Subscribed users and premium streams are not
     * tracked.
     */
    fun updateStreamPlayingTime(id: String?) {
        realmHandler?.post {
            realm?.writeBlocking {
                val stream = query<RealmStream>("id == $0", id).first().find()
                if (stream != null) {
                    if (isEligibleForProgress(stream)) {
                        Log.d(TAG, "updateLastPlayingTime $id -> ${Date()}")
                        stream.lastPlayingTime = Date().toRealmInstant()
                    }
                }
            }
        }
    }

    fun updateStreamProgress(id: String, progress: Double) {
        realmHandler?.post {
            realm?.writeBlocking {
                val stream = query<RealmStream>("id == $0", id).first().find()
                if (stream != null) {
                    if (isEligibleForProgress(stream)) {
                        Log.d(TAG, "updateProgress $id -> ${progress}")
                        stream.progress = progress
                    }
                }
            }
        }
    }

    /**
     * Live streams count once they have any play time. Non-live streams count only while progress
     * is under 0.98, so 0.5 is included and 0.99 is not. Returns null before the Realm is open.
     */
    fun getRecentlyListened(): List<String>? {
        return realm?.query<RealmStream>("(live == true AND lastPlayingTime != nil) OR (live == false AND lastPlayingTime != nil AND progress < 0.98)")
            ?.find()?.mapNotNull { it.id }
    }

    fun isEligibleForProgress(stream: RealmStream): Boolean {
        return !ProfileManager.instance.isSubscribed() && !stream.premiumContent
    }

    fun isEligibleForAds(stream: StreamInfo): Boolean {
        return !ProfileManager.instance.isSubscribed() && !stream.premiumContent
    }

    fun isEligibleForRewardedAds(stream: StreamInfo): Boolean {
        // Rewarded ads need ad eligibility, and the stream must also be live and not a video.
        return isEligibleForAds(stream) && stream.live && !Utils.isVideo(stream)
    }
}
