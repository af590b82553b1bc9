/*
 * Wraps StatisticEvent's duration as a mutable property reference that reads and writes through a
 * receiver cast to StatisticEvent.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object StatisticEventDurationField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "duration",
    "getDuration()Ljava/lang/Long;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).duration

    /**
     * The cast to Long? lets null clear the duration, and any other type throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).duration = value as Long?
    }
}
