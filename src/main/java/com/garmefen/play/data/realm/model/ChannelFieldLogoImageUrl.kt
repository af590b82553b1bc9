/*
 * Mutable property reference for Channel.logoImageUrl, read and written through the untyped
 * receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldLogoImageUrl : MutablePropertyReference1Impl(
    Channel::class.java,
    "logoImageUrl",
    "getLogoImageUrl()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).logoImageUrl

    /**
     * The string is stored as given, with no URL checking.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).logoImageUrl = value as String
    }
}
