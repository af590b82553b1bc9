/*
 * Converts between java.util.Date and Realm's RealmInstant at millisecond precision, and each
 * direction maps null to null.
 */
package com.garmefen.play.data.realm

import io.realm.kotlin.types.RealmInstant
import java.util.Date

fun Date?.toRealmInstant(): RealmInstant? {
    return if (this != null) {
        // Example: 1500 ms gives 1 epoch second plus 500 * 1,000,000 = 500,000,000 nanoseconds.
        RealmInstant.from(time / 1000, (time % 1000 * 1000000).toInt())
    } else {
        null
    }
}

fun RealmInstant?.toDate(): Date? {
    return if (this != null) {
        val millis = (this.epochSeconds * 1000) + (this.nanosecondsOfSecond / 1000000)
        Date(millis)
    } else {
        null
    }
}
