/*
 * Mutable property reference for the nullable Int Channel.streamCount.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldStreamCount : MutablePropertyReference1Impl(
    Channel::class.java,
    "streamCount",
    "getStreamCount()Ljava/lang/Integer;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).streamCount

    /**
     * Null is stored as-is; unlike the order setters, a Long such as 5L throws rather than
     * converting.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).streamCount = value as Int?
    }
}
