/*
 * Mutable property reference for Channel.lastUpdated, which holds a RealmInstant timestamp.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmInstant

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldLastUpdated : MutablePropertyReference1Impl(
    Channel::class.java,
    "lastUpdated",
    "getLastUpdated()Lio/realm/kotlin/types/RealmInstant;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).lastUpdated

    /**
     * Only a RealmInstant passes the cast; null or another time type such as a Long throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).lastUpdated = value as RealmInstant
    }
}
