/*
 * Mutable property reference for Channel.id, read and written through the untyped receiver.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldId : MutablePropertyReference1Impl(
    Channel::class.java,
    "id",
    "getId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).id

    /**
     * Reassigns the id in place; a null or non-String value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).id = value as String
    }
}
