/*
 * Holds one station as a Realm object and merges remote station data into it field by field.
 * updateWithRemoteData first runs updateWithRemoteMinimalData, then copies contact, stream and
 * content fields, hands social and support links to private helpers, and rebuilds announcements
 * last. Each step that changes a field sets a single boolean, which the caller gets back. Most
 * fields change only when the remote value is non-null and different, so a missing remote value
 * keeps the local one; priority and the support links also copy null. The other methods read
 * stored fields to answer content-type, social-media, support and premium questions, and on a
 * managed instance every mutating call must run inside a Realm write transaction.
 */
package com.garmefen.play.data.realm.model

import android.util.Log
import com.garmefen.play.data.realm.toRealmInstant
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class Station : RealmObject {
    /**
     * id is the primary key and neither update method writes it, so merging remote data never
     * changes which stored station this object is.
     */
    @PrimaryKey
    var id: String? = null
    var name: String? = ""
    var description: String? = null
    var logoImageUrl: String? = null
    var posterImageUrl: String? = null
    var priority: Int? = null
    var chatTopic: String? = null
    var website: String? = null
    var phone: String? = null
    var contentType: String? = null
    var shareLink: String? = null
    var zenoLiveServerUrl: String? = null
    var zenoLiveConferenceId: String? = null
    var facebookUrl: String? = null
    var twitterUrl: String? = null
    var instagramUrl: String? = null
    var snapchatUrl: String? = null
    var youtubeUrl: String? = null
    var spotifyUrl: String? = null
    var stripeUrl: String? = null
    var paypalUrl: String? = null
    var cashappUrl: String? = null
    var venmoUrl: String? = null
    var genre: String? = null
    var tagId: String? = null
    var sponsored: Int? = null
    var deleted: Boolean = false
    /**
     * Neither update method writes favorite, so a user's local favorite flag survives every remote
     * merge.
     */
    var favorite: Boolean = false
    /**
     * recommendedOrder and topOrder start at -1 and, like the channels list, are never written by
     * either update method.
     */
    var recommendedOrder: Int = -1
    var topOrder: Int = -1
    var channels: RealmList<Channel> = realmListOf()
    /**
     * liveStreams is not touched by the update methods; isPremiumStation reads only its first
     * element.
     */
    var liveStreams: RealmList<Stream> = realmListOf()
    var showCount: Int = 0
    var enableContentRating: Boolean = false
    var downloadsDisabled: Boolean = false
    /**
     * Emptied and refilled by updateAnnouncements on every full update.
     */
    var announcements: RealmList<Announcement> = realmListOf()

    var featured: Int? = null

    /**
     * Updates this Realm Station with data from a remote Station model.
     * 
     * This method compares existing data with new data and only updates when there are actual changes.
     * All updates are logged for debugging purposes.
     * 
     * IMPORTANT: This overwrites data in Realm with data from the remote source.
     * 
     * @param remote The remote Station model containing the latest data
     * @return true if any data was updated, false if no changes were made
     */
    fun updateWithRemoteMinimalData(remote: com.garmefen.play.model.Station): Boolean {
        // Starts false and is set to true by any field that changes, so a single change anywhere
        // makes the method return true.
        var updated = false

        // A null remote value keeps the local one: with a local name of "Jazz" and a remote name
        // of null, the name stays "Jazz" and nothing is flagged.
        if (remote.name != null && remote.name != name) {
            name = remote.name
            Log.d(TAG, "update name")
            updated = true
        }
        // A missing images object reads as a null logo through the safe call, so the stored logo
        // is kept in that case as well.
        if (remote.images?.logo != null && remote.images?.logo != logoImageUrl) {
            logoImageUrl = remote.images.logo
            Log.d(TAG, "update logo")
            updated = true
        }
        if (remote.images?.poster != null && remote.images?.poster != posterImageUrl) {
            posterImageUrl = remote.images.poster
            Log.d(TAG, "update poster")
            updated = true
        }
        if (remote.description != null && remote.description != description) {
            description = remote.description
            Log.d(TAG, "update description")
            updated = true
        }
        // Unlike the other fields, priority follows the remote even when it is null: local 5 with
        // remote null sets priority to null and flags a change, while local null with remote null
        // changes nothing.
        if ((remote.priority == null && priority != null) || (remote.priority != null && remote.priority != priority)) {
            priority = remote.priority
            Log.d(TAG, "update priority")
            updated = true
        }
        if (remote.chatTopic != null && remote.chatTopic != chatTopic) {
            chatTopic = remote.chatTopic
            Log.d(TAG, "update chatTopic $chatTopic -> ${remote.chatTopic}")
            updated = true
        }
        // The remote flag is nullable while the local one is not, so a null remote value leaves
        // the stored Boolean as it is.
        if (remote.downloadsDisabled != null && remote.downloadsDisabled != downloadsDisabled) {
            downloadsDisabled = remote.downloadsDisabled
            Log.d(
                TAG,
                "update downloadsDisabled $downloadsDisabled -> ${remote.downloadsDisabled}"
            )
            updated = true
        }
        if (remote.website != null && remote.website != website) {
            website = remote.website
            Log.d(TAG, "update website $website -> ${remote.website}")
            updated = true
        }
        return updated
    }

    /**
     * Updates this Realm Station with full data from a remote Station model.
     * 
     * This method includes all minimal update fields plus additional complex data 
     * like social media links, support links, and announcements.
     * 
     * @param remote The remote Station model containing the latest complete data
     * @return true if any data was updated, false if no changes were made
     */
    fun updateWithRemoteData(remote: com.garmefen.play.model.Station): Boolean {
        // Seeds the flag with the minimal update's result, so the full update returns true
        // whenever the minimal fields changed, even if nothing below does.
        var updated = updateWithRemoteMinimalData(remote)

        if (remote.phone != null && remote.phone != phone) {
            phone = remote.phone
            Log.d(TAG, "update phone")
            updated = true
        }

        // A null remote showCount keeps the stored count.
        if (remote.showCount != null && remote.showCount != showCount) {
            showCount = remote.showCount
            Log.d(TAG, "update showCount")
            updated = true
        }

        // Comparison and storage both use the remote value's string form, which contentType_2
        // later turns back into an enum through fromValue.
        if (remote.contentType != null && !remote.contentType.toString().equals(contentType)) {
            contentType = remote.contentType.toString()
            Log.d(TAG, "update contentType $contentType -> ${remote.contentType}")
            updated = true
        }

        // The stored link is the string form of the remote shareLink.
        if (remote.shareLink != null && !remote.shareLink.equals(shareLink)) {
            shareLink = remote.shareLink.toString()
            Log.d(TAG, "update shareLink $shareLink -> ${remote.shareLink}")
            updated = true
        }

        if (remote.zenoLiveServerUrl != null && remote.zenoLiveServerUrl != zenoLiveServerUrl) {
            zenoLiveServerUrl = remote.zenoLiveServerUrl
            Log.d(TAG, "update zenoLiveServerUrl $zenoLiveServerUrl -> ${remote.zenoLiveServerUrl}")
            updated = true
        }

        if (remote.zenoLiveConferenceId != null && remote.zenoLiveConferenceId != zenoLiveConferenceId) {
            zenoLiveConferenceId = remote.zenoLiveConferenceId
            Log.d(Channel.TAG, "update zenoLiveConferenceId $zenoLiveConferenceId -> ${remote.zenoLiveConferenceId}")
            updated = true
        }

        if (remote.enableContentRating != null && remote.enableContentRating != enableContentRating) {
            enableContentRating = remote.enableContentRating
            Log.d(TAG, "update enableContentRating $enableContentRating -> ${remote.enableContentRating}")
            updated = true
        }

        if (remote.chatTopic != null && remote.chatTopic != chatTopic) {
            chatTopic = remote.chatTopic
            Log.d(TAG, "update chatTopic $chatTopic -> ${remote.chatTopic}")
            updated = true
        }

        if (remote.downloadsDisabled != null && remote.downloadsDisabled != downloadsDisabled) {
            downloadsDisabled = remote.downloadsDisabled
            Log.d(TAG, "update downloadsDisabled $downloadsDisabled -> ${remote.downloadsDisabled}")
            updated = true
        }

        // Social media links
        if (updateSocialMedia(remote)) {
            updated = true
        }
        // Support links
        if (updateSupport(remote)) {
            updated = true
        }

        if (remote.genre != null && remote.genre != genre) {
            genre = remote.genre
            Log.d(TAG, "update genre $genre -> ${remote.genre}")
            updated = true
        }


        // The announcement list is rebuilt on every call, and this step does not affect the
        // returned flag.
        updateAnnouncements(remote)

        return updated
    }

    /**
     * Updates the announcements list with data from the remote station.
     * Clears existing announcements and replaces them with fresh data.
     */
    private fun updateAnnouncements(remote: com.garmefen.play.model.Station) {
        // Clearing first means a null or empty remote list leaves no announcements: three stored
        // items and a null remote list end as zero.
        announcements.clear()
        if (remote.announcements?.isNotEmpty() == true) {
            for (announcement in remote.announcements) {
                val item = Announcement().apply {
                    // Each remote publish date is converted with toRealmInstant before it is
                    // stored, and each remote entry becomes a fresh Announcement.
                    publishDate = announcement.publishDate.toRealmInstant()
                    title = announcement.title
                    content = announcement.content
                }
                announcements.add(item)
            }
        }
    }

    /**
     * Updates social media links from the remote station data.
     * 
     * @param remote The remote Station model containing social media information
     * @return true if any social media links were updated, false otherwise
     */
    private fun updateSocialMedia(remote: com.garmefen.play.model.Station): Boolean {
        var updated = false
        // With no socialMedia object on the remote, every link is kept and the method returns
        // false.
        remote.socialMedia?.let { remoteSocialMedia ->
            if (remoteSocialMedia.facebookUrl != null && remoteSocialMedia.facebookUrl != facebookUrl) {
                facebookUrl = remoteSocialMedia.facebookUrl
                Log.d(TAG, "update facebookUrl $facebookUrl -> ${remoteSocialMedia.facebookUrl}")
                updated = true
            }
            if (remoteSocialMedia.twitterUrl != null && remoteSocialMedia.twitterUrl != twitterUrl) {
                twitterUrl = remoteSocialMedia.twitterUrl
                Log.d(TAG, "update twitterUrl $twitterUrl -> ${remoteSocialMedia.twitterUrl}")
                updated = true
            }
            if (remoteSocialMedia.instagramUrl != null && remoteSocialMedia.instagramUrl != instagramUrl) {
                instagramUrl = remoteSocialMedia.instagramUrl
                Log.d(TAG, "update instagramUrl $instagramUrl -> ${remoteSocialMedia.instagramUrl}")
                updated = true
            }
            if (remoteSocialMedia.snapchatUrl != null && remoteSocialMedia.snapchatUrl != snapchatUrl) {
                snapchatUrl = remoteSocialMedia.snapchatUrl
                Log.d(TAG, "update snapchatUrl $snapchatUrl -> ${remoteSocialMedia.snapchatUrl}")
                updated = true
            }
            if (remoteSocialMedia.youtubeUrl != null && remoteSocialMedia.youtubeUrl != youtubeUrl) {
                youtubeUrl = remoteSocialMedia.youtubeUrl
                Log.d(TAG, "update youtubeUrl $youtubeUrl -> ${remoteSocialMedia.youtubeUrl}")
                updated = true
            }
            if (remoteSocialMedia.spotifyUrl != null && remoteSocialMedia.spotifyUrl != spotifyUrl) {
                spotifyUrl = remoteSocialMedia.spotifyUrl
                Log.d(TAG, "update spotifyUrl $spotifyUrl -> ${remoteSocialMedia.spotifyUrl}")
                updated = true
            }
        }
        return updated
    }

    /**
     * Updates support payment links from the remote station data.
     * 
     * @param remote The remote Station model containing support information
     * @return true if any support links were updated, false otherwise
     */
    private fun updateSupport(remote: com.garmefen.play.model.Station): Boolean {
        var updated = false
        remote.support?.let { remoteSupport ->
            if (remoteSupport.stripeUrl != stripeUrl) {
                stripeUrl = remoteSupport.stripeUrl
                Log.d(TAG, "update stripeUrl $stripeUrl -> ${remoteSupport.stripeUrl}")
                updated = true
            }
            if (remoteSupport.paypalUrl != paypalUrl) {
                paypalUrl = remoteSupport.paypalUrl
                Log.d(TAG, "update paypalUrl $paypalUrl -> ${remoteSupport.paypalUrl}")
                updated = true
            }
            if (remoteSupport.cashappUrl != cashappUrl) {
                cashappUrl = remoteSupport.cashappUrl
                Log.d(TAG, "update cashappUrl $cashappUrl -> ${remoteSupport.cashappUrl}")
                updated = true
            }
            if (remoteSupport.venmoUrl != venmoUrl) {
                venmoUrl = remoteSupport.venmoUrl
                Log.d(TAG, "update venmoUrl $venmoUrl -> ${remoteSupport.venmoUrl}")
                updated = true
            }
        }
        return updated
    }

    /**
     * Returns the stored content type as an enum, falling back to audio when none is set.
     */
    val contentType_2: com.garmefen.play.model.Channel.ContentTypeEnum get() {
        // A station with no stored content type is treated as audio.
        if (contentType == null) {
            return com.garmefen.play.model.Channel.ContentTypeEnum.AUDIO
        }
        return com.garmefen.play.model.Channel.ContentTypeEnum.fromValue(contentType)
    }


    fun hasVideoContentType(): Boolean {
        // True for any content type other than AUDIO, so a station with no stored type reports
        // false.
        return contentType_2 != null && contentType_2 != com.garmefen.play.model.Channel.ContentTypeEnum.AUDIO
    }

    fun hasAudioContentType(): Boolean {
        // True for anything except VIDEO, so a station with no stored type, read as AUDIO, reports
        // true; any type other than AUDIO and VIDEO makes this and hasVideoContentType both true.
        return contentType_2 != com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO
    }

    fun hasSocialMedia(): Boolean {
        // Counts only the six social links; the support links are not checked here.
        return facebookUrl != null ||
               twitterUrl != null ||
               instagramUrl != null ||
               snapchatUrl != null ||
               youtubeUrl != null ||
               spotifyUrl != null
    }

    fun getSupportUrls(): List<String> {
        // Links are listed in the fixed order Stripe, PayPal, Cash App, Venmo, with null links
        // skipped, so a station with none gets an empty list.
        val list = ArrayList<String>()
        stripeUrl?.let { list.add(it) }
        paypalUrl?.let { list.add(it) }
        cashappUrl?.let { list.add(it) }
        venmoUrl?.let { list.add(it) }
        return list
    }

    fun delete() {
        // Only sets the flag; this method does not remove the object from Realm.
        deleted = true
    }

    // A station counts as premium when its first live stream carries premium content.
    fun isPremiumStation(): Boolean {

        // first() throws on an empty list, so the empty case returns false before it is called.
        if(liveStreams.isEmpty()) return false
        liveStreams.first()?.let { stream ->

            return  stream.premiumContent
        }

        return false
    }

    companion object {
        /**
         * The simple class name serves as the log tag for the update messages.
         */
        val TAG: String = Station::class.java.simpleName
    }
}
