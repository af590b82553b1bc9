/*
 * Mutable property reference for Channel.isPodcast, whose getter signature uses the is prefix
 * rather than get.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldIsPodcast : MutablePropertyReference1Impl(
    Channel::class.java,
    "isPodcast",
    "isPodcast()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).isPodcast

    /**
     * A null or non-Boolean value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).isPodcast = value as Boolean
    }
}
