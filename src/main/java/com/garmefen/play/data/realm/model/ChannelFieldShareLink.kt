/*
 * Mutable property reference for Channel.shareLink, read and written through the untyped receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldShareLink : MutablePropertyReference1Impl(
    Channel::class.java,
    "shareLink",
    "getShareLink()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).shareLink

    /**
     * The link is stored as given; a null value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).shareLink = value as String
    }
}
