package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's message as a mutable property reference, and both accessors cast the
 * untyped receiver to StatisticEvent.
 */
internal object StatisticEventMessageField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "message",
    "getMessage()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).message

    /**
     * A null value fails the non-null String cast and is never written.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).message = value as String
    }
}
