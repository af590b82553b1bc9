/*
 * Mutable property reference for Channel.contentType, reading and writing it through the untyped
 * receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldContentType : MutablePropertyReference1Impl(
    Channel::class.java,
    "contentType",
    "getContentType()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).contentType

    /**
     * Casting rejects a null value or a non-Channel receiver before anything is assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).contentType = value as String
    }
}
