/*
 * Read-only property reference for Channel.stationRef, whose getter signature returns
 * RealmResults, so no setter exists here.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.PropertyReference1Impl

internal object ChannelFieldStationRef : PropertyReference1Impl(
    Channel::class.java,
    "stationRef",
    "getStationRef()Lio/realm/kotlin/query/RealmResults;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).stationRef
}
