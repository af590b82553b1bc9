/*
 * Holds one stream as a Realm object, merges a remote stream into it and works out its channel,
 * station and logo through backlinks. updateWithRemoteData copies over each remote value that is
 * non-null and differs from the stored one, logs each change, and marks the record as new if
 * anything changed. Fields below the local marker (Wi-Fi wait, isNew, playback time and progress,
 * deleted) are never written by the merge. delete only sets a flag, so the row stays in the
 * database.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import com.garmefen.play.Utils
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.realm.toRealmInstant
import io.realm.kotlin.ext.backlinks
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.types.RealmInstant
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class Stream : RealmObject {

    @PrimaryKey
    var id: String? = null

    var alphaNumericId: String? = null

    var name: String? = null

    var live: Boolean = false

    var type: String? = null

    var date: RealmInstant? = null

    var url: String? = null

    var description: String? = null

    /**
     * Stays -1 until a remote merge supplies a non-null duration.
     */
    var duration: Long = -1

    var premiumContent: Boolean = false

    var urlAdFull: String? = null

    var vastTagUrl: String? = null

    var shareLink: String? = null

    var isSeekable: Boolean = false

    var needsAuth: Boolean = false

    var logoImageUrl: String? = null

    // Local
    var waitingWifiToBeDownloaded: Boolean = false

    /**
     * Set to true by updateWithRemoteData whenever a field changes; nothing in this class sets it
     * back to false.
     */
    var isNew: Boolean = false

    var lastPlayingTime: RealmInstant? = null

    var progress: Double = 0.0

    /**
     * Set only by delete(); the object itself is not removed from the database.
     */
    var deleted: Boolean = false

    /**
     * Several channels may hold this stream; only the first is used by channel and logo.
     */
    val channelRef: RealmResults<Channel> by backlinks(Channel::streams)

    /**
     * When several channels list this stream, the first backlink result is returned; with none it
     * is null.
     */
    val channel: Channel? get() = if (channelRef.isNotEmpty()) channelRef.first() else null

    val stationRef: RealmResults<Station> by backlinks(Station::liveStreams)

    /**
     * A direct Station backlink wins over a channel's station; a stream found only in a channel's
     * streams resolves to that channel's station, or null if neither exists.
     */
    val station: Station? get() = if (stationRef.isNotEmpty()) stationRef.first() else channel?.station

    /**
     * A null remote value never clears a local field, since each field is replaced only when the
     * remote value is non-null and differs. Returns true if at least one field changed.
     */
    fun updateWithRemoteData(
        remote: com.garmefen.play.model.Stream
    ): Boolean {
        var updated = false
        if (remote.getName() != null && remote.getName() != name) {
            Log.d(TAG, "update name $name -> ${remote.getName()}")
            name = remote.getName()
            updated = true
        }
        if (remote.getDescription() != null && remote.getDescription() != description) {
            Log.d(TAG, "update description $description -> ${remote.getDescription()}")
            description = remote.getDescription()
            updated = true
        }
        if (remote.getUrl() != null && remote.getUrl() != url) {
            Log.d(TAG, "update url $url -> ${remote.getUrl()}")
            url = remote.getUrl()
            updated = true
        }
        if (remote.getLive() != null && remote.getLive() != live) {
            Log.d(TAG, "update live $live -> ${remote.getLive()}")
            live = remote.getLive()
            updated = true
        }
        if (remote.getDuration() != null && remote.getDuration() != duration) {
            Log.d(TAG, "update duration $duration -> ${remote.getDuration()}")
            duration = remote.getDuration()
            updated = true
        }
        // Compared with no null guard, so any remote value that differs replaces the local one.
        if (remote.getNeedsAuth() != needsAuth) {
            Log.d(TAG, "update needsAuth $needsAuth -> ${remote.getNeedsAuth()}")
            needsAuth = remote.getNeedsAuth()
            updated = true
        }
        // Stored as the name string of the remote type, and compared as that string.
        if (remote.getType() != null && remote.getType().name != type) {
            Log.d(TAG, "update type $type -> ${remote.getType().name}")
            type = remote.getType().name
            updated = true
        }
        if (remote.getImage() != null && remote.getImage() != logoImageUrl) {
            Log.d(TAG, "update logoImageUrl $logoImageUrl -> ${remote.getImage()}")
            logoImageUrl = remote.getImage()
            updated = true
        }
        // The local date is turned into a Date before comparing; when the local date is null, any
        // non-null remote creation time counts as a change.
        if (
            remote.getCreationTime() != null &&
            remote.getCreationTime() != date?.toDate()
        ) {
            Log.d(TAG, "update date $date -> ${remote.getCreationTime()}")
            date = remote.getCreationTime()?.toRealmInstant()
            updated = true
        }
        if (
            remote.getPremiumContent() != null &&
            remote.getPremiumContent() != premiumContent
        ) {
            Log.d(TAG, "update premiumContent $premiumContent -> ${remote.getPremiumContent()}")
            premiumContent = remote.getPremiumContent()
            updated = true
        }
        if (remote.getUrlAdFull() != null && remote.getUrlAdFull() != urlAdFull) {
            Log.d(TAG, "update urlAdFull $urlAdFull -> ${remote.getUrlAdFull()}")
            urlAdFull = remote.getUrlAdFull()
            updated = true
        }
        if (remote.getShareLink() != null && remote.getShareLink() != shareLink) {
            Log.d(TAG, "update shareLink $shareLink -> ${remote.getShareLink()}")
            shareLink = remote.getShareLink()
            updated = true
        }
        if (remote.getIsSeekable() != null && remote.getIsSeekable() != isSeekable) {
            Log.d(TAG, "update isSeekable $isSeekable -> ${remote.getIsSeekable()}")
            isSeekable = remote.getIsSeekable()
            updated = true
        }
        // The remote id goes through Utils.alphaNumericString before both the comparison and the
        // store, but the log line prints the raw id.
        if (remote.getId() != null && Utils.alphaNumericString(remote.getId()) != alphaNumericId) {
            Log.d(TAG, "update alphaNumericId $alphaNumericId -> ${remote.getId()}")
            alphaNumericId = Utils.alphaNumericString(remote.getId())
            updated = true
        }
        if (remote.getVastTagUrl() != null && remote.getVastTagUrl() != vastTagUrl) {
            Log.d(TAG, "update vastTagUrl $vastTagUrl -> ${remote.getVastTagUrl()}")
            vastTagUrl = remote.getVastTagUrl()
            updated = true
        }
        Log.d(TAG, "updated: $updated")
        if (updated) {
            isNew = true
        }
        return updated
    }

    /**
     * Falls back in this order: own non-empty logoImageUrl, then the first station's logoImageUrl,
     * then the first channel's logo, then null. For example, an empty "" logoImageUrl with a
     * station backlink returns the station's value, even if that is null, and the channel is not
     * checked.
     */
    val logo: String? get() =
        when {
            !logoImageUrl.isNullOrEmpty() -> logoImageUrl
            stationRef.isNotEmpty() -> stationRef.first()?.logoImageUrl
            channelRef.isNotEmpty() -> channelRef.first()?.logo
            else -> null
        }

    /**
     * Returns "" when url is null.
     */
    val notNullUrl: String get() = if (url == null) "" else url!!

    fun delete() {
        deleted = true
    }
    companion object {
        /**
         * Named after the remote model class, so log lines from both Stream classes share one tag.
         */
        val TAG: String? = com.garmefen.play.model.Stream::class.simpleName
    }

    /**
     * Derived from the primary key id on every read, not from the stored alphaNumericId field.
     */
    val notNullAlphaNumericId: String get() = Utils.alphaNumericString(id)
}
