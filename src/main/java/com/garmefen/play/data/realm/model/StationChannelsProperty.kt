/*
 * Mutable property reference for Station.channels, a RealmList of Channel read and written through
 * casts.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmList

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object StationChannelsProperty : MutablePropertyReference1Impl(
    Station::class.java,
    "channels",
    "getChannels()Lio/realm/kotlin/types/RealmList;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Station).channels

    /**
     * Swaps in a new list reference instead of editing the existing one, and element types go
     * unchecked.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Station).channels = value as RealmList<Channel>
    }
}
