/*
 * Mutable property reference for Channel.premiumContent, a flag read and written through casts.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldPremiumContent : MutablePropertyReference1Impl(
    Channel::class.java,
    "premiumContent",
    "getPremiumContent()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).premiumContent

    /**
     * A null or non-Boolean value throws instead of assigning.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).premiumContent = value as Boolean
    }
}
