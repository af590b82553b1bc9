package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's value property as a mutable property reference that casts its receiver
 * to StatisticEvent.
 */
internal object StatisticEventValueField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "value",
    "getValue()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).value

    /**
     * The parameter named value is cast to non-null String, so null throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).value = value as String
    }
}
