package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's streamId as a mutable property reference whose get and set cast the
 * receiver to StatisticEvent.
 */
internal object StatisticEventStreamIdField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "streamId",
    "getStreamId()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).streamId

    /**
     * A null or non-String value fails the cast before assignment.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).streamId = value as String
    }
}
