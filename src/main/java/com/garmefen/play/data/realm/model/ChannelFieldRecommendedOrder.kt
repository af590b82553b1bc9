/*
 * Mutable property reference for Channel.recommendedOrder, an Int read and written through casts.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldRecommendedOrder : MutablePropertyReference1Impl(
    Channel::class.java,
    "recommendedOrder",
    "getRecommendedOrder()I",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).recommendedOrder

    /**
     * Accepts any Number and narrows it, so 3.9 becomes 3 and 4294967297L wraps to 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).recommendedOrder = (value as Number).toInt()
    }
}
