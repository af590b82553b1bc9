/*
 * Stores one statistics event as a Realm object with nullable fields and a sent flag. The
 * three-argument constructor fills in name, station and type and stamps the creation time in UTC.
 * toString gives a multi-line dump for logging.
 */
package com.garmefen.play.data.realm.model

import com.garmefen.play.data.realm.toDate
import com.garmefen.play.data.realm.toRealmInstant
import com.garmefen.play.ui.DateUtil
import io.realm.kotlin.types.RealmInstant
import io.realm.kotlin.types.RealmObject
import java.io.Serializable

/**
 * The empty primary constructor lets Realm create instances when reading them back, and the
 * secondary constructor delegates to it.
 */
open class StatisticEvent() : RealmObject, Serializable {

    var type: String? = null
    var timestamp: RealmInstant? = null
    var name: String? = null
    var stationId: String? = null
    var streamId: String? = null
    var duration: Long? = null
    var sourceType: String? = null
    var url: String? = null
    var screen: String? = null
    var phoneNumber: String? = null
    var application: String? = null
    var itemId: String? = null
    var itemName: String? = null
    var value: String? = null
    var isSent = false
    var referrer: String? = null
    var message: String? = null
    var messageDetails: String? = null
    var network: String? = null

    constructor(name: String?, stationId: String?, type: String) : this() {
        this.name = name
        this.type = type
        this.stationId = stationId
        // The safe call leaves timestamp null if DateUtil.getUtcDate() returns null.
        timestamp = DateUtil.getUtcDate()?.toRealmInstant()
    }

    override fun toString(): String {

        // Prints fourteen fields, one per line with a four-space indent, and shows null values as
        // "null"; isSent, referrer, message, messageDetails and network are left out.
        return "    type: $type\n" +
                "    timestamp: ${timestamp?.toDate()}\n" +
                "    name: $name\n" +
                "    stationId: $stationId\n" +
                "    streamId: $streamId\n" +
                "    duration: $duration\n" +
                "    sourceType: $sourceType\n" +
                "    url: $url\n" +
                "    screen: $screen\n" +
                "    phoneNumber: $phoneNumber\n" +
                "    application: $application\n" +
                "    itemId: $itemId\n" +
                "    itemName: $itemName\n" +
                "    value: $value\n"
    }

    companion object {
        val TAG = "StatisticEvent"
    }
}
