package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's phoneNumber as a mutable property reference, and both accessors cast
 * the untyped receiver to StatisticEvent.
 */
internal object StatisticEventPhoneNumberField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "phoneNumber",
    "getPhoneNumber()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).phoneNumber

    /**
     * A null or non-String value fails the cast, so the property keeps its old value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).phoneNumber = value as String
    }
}
