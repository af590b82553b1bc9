/*
 * Copies a stored Stream record into a plain holder used for playback.
 */
package com.garmefen.play.media

import com.garmefen.play.data.realm.model.Stream

/**
 * Class containing information of stream to play
 */
class StreamInfo(stream: Stream) {

    /**
     * The !! on id, name and url throws a NullPointerException when the record lacks any of them,
     * so construction fails.
     */
    var id: String = stream.id!!
    var name: String = stream.name!!
    var url: String = stream.url!!
    var urlAdFull: String? = stream.urlAdFull
    var live: Boolean = stream.live
    var needsAuth: Boolean = stream.needsAuth
    var logo: String = stream.logo ?: ""
    var duration: Long = stream.duration

    /**
     * Non-live streams multiply duration by the stored progress and truncate, e.g. duration 200000
     * with progress 0.25 gives 50000.
     */
    var progress: Long = if (stream.live) 0 else (stream.duration * stream.progress).toLong()
    var channelId: String? = stream.channel?.id
    var channelName: String? = stream.channel?.name
    var stationID: String? = stream.station?.id
    var stationName: String? = stream.station?.name
    var type: String? = stream.type
    var premiumContent: Boolean = stream.premiumContent
    var isSeekable: Boolean = stream.isSeekable
    var shareLink: String? = stream.station?.shareLink
    /**
     * True only when a station exists and has at least one channel.
     */
    var hasChannels: Boolean = (stream.station?.channels?.size ?: 0) > 0
    var vastTagUrl = stream.vastTagUrl
    var genre = stream.station?.genre

}
