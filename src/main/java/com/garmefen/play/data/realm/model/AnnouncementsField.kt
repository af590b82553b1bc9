/*
 * Lets generic code read or replace a Station's announcements list through a mutable property
 * reference's get and set.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmList

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object AnnouncementsField : MutablePropertyReference1Impl(Station::class.java, "announcements", "getAnnouncements()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).announcements
    override fun set(receiver: Any?, value: Any?) {
        // The runtime cast checks only that the value is a RealmList; its element type goes
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        (receiver as Station).announcements = value as RealmList<Announcement>
    }
}
