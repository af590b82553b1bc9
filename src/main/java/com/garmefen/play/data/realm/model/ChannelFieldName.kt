/*
 * Mutable property reference for Channel.name, read and written through casts of the untyped
 * receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldName : MutablePropertyReference1Impl(
    Channel::class.java,
    "name",
    "getName()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).name

    /**
     * A null or non-String value throws before assigning.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).name = value as String
    }
}
