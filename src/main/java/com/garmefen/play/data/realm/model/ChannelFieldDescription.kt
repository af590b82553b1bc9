/*
 * Mutable property reference for Channel.description, read and written through the untyped
 * receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldDescription : MutablePropertyReference1Impl(
    Channel::class.java,
    "description",
    "getDescription()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).description

    /**
     * The cast rejects a null value, so null is never stored through this setter.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).description = value as String
    }
}
