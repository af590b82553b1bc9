package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's itemId as a mutable property reference, and both accessors cast the
 * receiver, so a receiver of another type throws.
 */
internal object StatisticEventItemIdField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "itemId",
    "getItemId()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).itemId

    /**
     * The non-null String cast rejects null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).itemId = value as String
    }
}
