package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's name as a mutable property reference that reads and writes through a
 * receiver cast to StatisticEvent.
 */
internal object StatisticEventNameField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "name",
    "getName()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).name

    /**
     * The non-null String cast rejects null input.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).name = value as String
    }
}
