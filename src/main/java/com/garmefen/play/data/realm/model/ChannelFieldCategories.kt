package com.garmefen.play.data.realm.model

import io.realm.kotlin.types.RealmList

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldCategories : MutablePropertyReference1Impl(
    Channel::class.java,
    "categories",
    "getCategories()Lio/realm/kotlin/types/RealmList;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).categories

    /**
     * Replaces the whole list reference; the cast to RealmList<String> does not check element
     * types.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).categories = value as RealmList<String>
    }
}
