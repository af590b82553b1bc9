/*
 * Mutable property reference for Channel.recommendedVideoOrder, an Int read and written through
 * casts.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChannelFieldRecommendedVideoOrder : MutablePropertyReference1Impl(
    Channel::class.java,
    "recommendedVideoOrder",
    "getRecommendedVideoOrder()I",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as Channel).recommendedVideoOrder

    /**
     * Any Number is narrowed with toInt, so 7L becomes 7 and -2.5 becomes -2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Channel).recommendedVideoOrder = (value as Number).toInt()
    }
}
