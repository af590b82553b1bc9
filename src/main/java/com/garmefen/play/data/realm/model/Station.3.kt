package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmObject

open class Station : RealmObject {

    fun hasVideoContentType(): Boolean {
        return contentType_2 != null && contentType_2 != com.garmefen.play.model.Channel.ContentTypeEnum.AUDIO
    }

    fun hasAudioContentType(): Boolean {
        // A null content type counts as audio but never as video.
        return contentType_2 != com.garmefen.play.model.Channel.ContentTypeEnum.VIDEO
    }

    fun hasSocialMedia(): Boolean {
        return facebookUrl != null ||
               twitterUrl != null ||
               instagramUrl != null ||
               snapchatUrl != null ||
               youtubeUrl != null ||
               spotifyUrl != null
    }

    fun getSupportUrls(): List<String> {
        // Fixed order: Stripe, PayPal, Cash App, Venmo; unset links are skipped, so the list may
        // be empty.
        val list = ArrayList<String>()
        stripeUrl?.let { list.add(it) }
        paypalUrl?.let { list.add(it) }
        cashappUrl?.let { list.add(it) }
        venmoUrl?.let { list.add(it) }
        return list
    }

    fun delete() {
        // Only flags the station; nothing is removed here.
        deleted = true
    }

    // A station counts as premium when its first live stream carries premium content.
    fun isPremiumStation(): Boolean {

        if(liveStreams.isEmpty()) return false
        // A null first entry also gives false.
        liveStreams.first()?.let { stream ->

            return  stream.premiumContent
        }

        return false
    }

    companion object {
        val TAG: String = Station::class.java.simpleName
    }

}
