package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Gives reflective access to StatisticEvent's messageDetails through a mutable property reference
 * whose get and set cast the receiver to StatisticEvent.
 */
internal object StatisticEventMessageDetailsField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "messageDetails",
    "getMessageDetails()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).messageDetails

    /**
     * Casting to non-null String means null cannot be stored here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).messageDetails = value as String
    }
}
