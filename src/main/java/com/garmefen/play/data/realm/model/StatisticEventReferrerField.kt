package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's referrer as a mutable property reference that reads and writes through a
 * receiver cast to StatisticEvent.
 */
internal object StatisticEventReferrerField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "referrer",
    "getReferrer()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).referrer

    /**
     * The cast is to non-null String, so null is rejected.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).referrer = value as String
    }
}
