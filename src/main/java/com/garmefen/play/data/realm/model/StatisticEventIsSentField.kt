package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's isSent flag as a mutable property reference whose descriptor names the
 * isSent getter, not a get-prefixed one.
 */
internal object StatisticEventIsSentField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "isSent",
    "isSent()Z",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).isSent

    /**
     * The cast is to non-null Boolean, so a null value fails.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).isSent = value as Boolean
    }
}
