/*
 * Mutable property reference for Channel.favorite, read and written through casts.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldFavorite : MutablePropertyReference1Impl(
    Channel::class.java,
    "favorite",
    "getFavorite()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).favorite

    /**
     * Only a Boolean value passes the cast; anything else throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).favorite = value as Boolean
    }
}
