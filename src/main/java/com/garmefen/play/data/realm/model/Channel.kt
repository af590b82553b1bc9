/*
 * Realm-stored copy of a remote channel, kept in sync by updateWithRemoteData and queried through
 * derived getters. Each remote field that is non-null and different from the stored one is copied
 * over, and the method reports whether any such field changed. Station links are not stored on the
 * channel itself: Realm derives them from the stations' channel lists, and the logo and station
 * getters read the first one. The content type is kept as a string and turned back into
 * ContentTypeEnum for the audio and video checks.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.realm.toRealmInstant
import com.garmefen.play.model.Channel.ContentTypeEnum
import io.realm.kotlin.ext.backlinks
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.types.RealmInstant
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * realm DB-object voor een remote channel
 */
class Channel : RealmObject {
    @PrimaryKey
    var id : String? = null

    var name: String? = null

    var logoImageUrl: String? = null

    /**
     * Filled by Realm with every Station whose channels list contains this channel, so it is
     * read-only from this side.
     */
    val stationRef: RealmResults<Station> by backlinks(Station::channels)

    var streams : RealmList<Stream> = realmListOf()

    var favorite = false

    var recommendedOrder = -1

    var recommendedVideoOrder = -1

    var description: String? = null

    var streamCount: Int? = null

    var lastUpdated: RealmInstant? = null

    // gedeletet
    var deleted: Boolean = false

    var premiumContent = false

    var contentType: String? = null

    var shareLink: String? = null

    var isPodcast = false

    var categories: RealmList<String> = realmListOf()

    /**
     * update het Channel-object aan de hand van een remoteDate
     */
    fun updateWithRemoteData(remote: com.garmefen.play.model.Channel) : Boolean {
        // A remote null never clears a local value. For example, a remote streamCount of 12 over a
        // stored 10 is written and marks a change, while a remote null keeps 10.
        var hasChanges = false

        if (remote.name != null && remote.name != name) {
            Log.d(TAG, "update name")
            name = remote.name
            hasChanges = true
        }
        if (remote.image != null && remote.image != logoImageUrl) {
            Log.d(TAG, "update image")
            logoImageUrl = remote.image
            hasChanges = true
        }
        if (remote.description  != null && remote.description  != description) {
            Log.d(TAG, "update description")
            description = remote.description
            hasChanges = true
        }

        if (remote.streamCount != null && remote.streamCount != streamCount) {
            Log.d(Station.TAG, "update streamsCount")
            streamCount = remote.streamCount
            hasChanges = true
        }

        // When lastUpdateStream is present, its creationTime is compared as a Date. A null
        // creationTime over a stored instant clears lastUpdated and counts as a change.
        if (remote.lastUpdateStream != null) {
            if (remote.lastUpdateStream.creationTime!= lastUpdated?.toDate()) {
                Log.d(Station.TAG, "update lastupdated stream date")
                lastUpdated = remote.lastUpdateStream.creationTime?.toRealmInstant()
                hasChanges = true
            }
        }

        if (remote.premiumContent != null && remote.premiumContent != premiumContent) {
            Log.d(TAG, "update premiumContent " + premiumContent + " -> " + remote.premiumContent)
            premiumContent = remote.premiumContent!!
            hasChanges = true
        }

        // contentType is stored in the enum's string form, so the comparison also goes through
        // toString().
        if (remote.contentType != null && !remote.contentType.toString().equals(contentType)) {
            Log.d(TAG, "update contentType " + contentType + " -> " + remote.contentType)
            contentType = remote.contentType.toString()
            hasChanges = true
        }

        if (remote.shareLink != null && !remote.shareLink.equals(shareLink)) {
            Log.d(TAG, "update shareLink " + shareLink + " -> " + remote.shareLink)
            shareLink = remote.shareLink.toString()
            hasChanges = true
        }

        if (remote.isPodcast != null && remote.isPodcast != isPodcast) {
            Log.d(TAG, "update isPodcast " + isPodcast + " -> " + remote.isPodcast)
            isPodcast = remote.isPodcast!!
            hasChanges = true
        }

        // Categories are rewritten on every call but never set hasChanges, so a difference only in
        // categories still returns false.
        updateCategories(remote)

        return hasChanges
    }

    private fun updateCategories(remote: com.garmefen.play.model.Channel) {
        // Cleared first so the list mirrors the remote one; a null or empty remote list leaves it
        // empty.
        categories.clear()
        if (remote.categories != null && remote.categories!!.isNotEmpty()) {
            categories.addAll(remote.categories!!)
        }
    }

    /**
     * Falls back to the first linked Station's logo when this channel's own URL is null or empty,
     * and gives null when no station links here.
     */
    val logo: String? get() {
        if (logoImageUrl.isNullOrEmpty()) {
            return if (stationRef.isEmpty()) {
                null
            } else {
                stationRef.first().logoImageUrl
            }
        }
        return logoImageUrl
    }

    /**
     * First Station that links to this channel, or null when none does.
     */
    val station: Station? get() {
        return if (!this.stationRef.isEmpty()) {
            stationRef.first()
        } else {
            null
        }
    }

    fun getContentTypeEnum() : ContentTypeEnum? {
        // A missing contentType is treated as AUDIO.
        return if (contentType == null) {
            ContentTypeEnum.AUDIO
        } else {
            ContentTypeEnum.fromValue(contentType)
        }
    }

    fun hasVideoContentType() : Boolean {
        val contentType = this.getContentTypeEnum()
        // True for any resolved type other than AUDIO.
        return (contentType != null && contentType != ContentTypeEnum.AUDIO)
    }

    fun hasAudioContentType() : Boolean {
        // True for anything but VIDEO, so a null result from fromValue counts as audio here but
        // not as video above.
        return this.getContentTypeEnum() != ContentTypeEnum.VIDEO
    }

    fun delete() {
        // Only sets the flag; the object itself is not removed from Realm here.
        deleted = true
    }

    companion object {
        val TAG = "Channel"
    }
}
