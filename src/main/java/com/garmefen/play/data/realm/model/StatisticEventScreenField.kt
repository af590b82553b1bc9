package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's screen as a mutable property reference whose accessors cast the
 * receiver to StatisticEvent.
 */
internal object StatisticEventScreenField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "screen",
    "getScreen()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).screen

    /**
     * Null fails the non-null String cast and is never assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).screen = value as String
    }
}
