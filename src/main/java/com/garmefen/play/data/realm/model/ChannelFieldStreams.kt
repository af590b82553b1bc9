/*
 * Mutable property reference for Channel.streams, a RealmList of Stream.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmList

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldStreams : MutablePropertyReference1Impl(
    Channel::class.java,
    "streams",
    "getStreams()Lio/realm/kotlin/types/RealmList;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).streams

    /**
     * Replaces the whole list reference; because of erasure, this cast does not check element
     * types.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).streams = value as RealmList<Stream>
    }
}
