package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's type as a mutable property reference that reads and writes through a
 * receiver cast to StatisticEvent.
 */
internal object StatisticEventTypeField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "type",
    "getType()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).type

    /**
     * The non-null String cast rejects null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).type = value as String
    }
}
