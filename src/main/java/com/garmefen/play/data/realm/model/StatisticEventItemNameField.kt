package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Gives reflective read and write access to StatisticEvent's itemName through a mutable property
 * reference that casts its receiver.
 */
internal object StatisticEventItemNameField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "itemName",
    "getItemName()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).itemName

    /**
     * A null or non-String value fails the cast before anything is assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).itemName = value as String
    }
}
