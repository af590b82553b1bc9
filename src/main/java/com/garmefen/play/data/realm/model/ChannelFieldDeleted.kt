/*
 * Mutable property reference for Channel.deleted, a flag read and written through casts.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldDeleted : MutablePropertyReference1Impl(
    Channel::class.java,
    "deleted",
    "getDeleted()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).deleted

    /**
     * A null or non-Boolean value throws instead of assigning.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).deleted = value as Boolean
    }
}
