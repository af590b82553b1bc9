package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmInstant
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's timestamp, held as a Realm RealmInstant, in a mutable property reference
 * whose get and set cast the receiver to StatisticEvent.
 */
internal object StatisticEventTimestampField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "timestamp",
    "getTimestamp()Lio/realm/kotlin/types/RealmInstant;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).timestamp

    /**
     * Only a non-null RealmInstant passes this cast, so plain numbers or null throw.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).timestamp = value as RealmInstant
    }
}
