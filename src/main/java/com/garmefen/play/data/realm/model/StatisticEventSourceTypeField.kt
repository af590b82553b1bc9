package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's sourceType as a mutable property reference, and both get and set cast the
 * untyped receiver first.
 */
internal object StatisticEventSourceTypeField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "sourceType",
    "getSourceType()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).sourceType

    /**
     * Only a non-null String passes this cast, and anything else throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).sourceType = value as String
    }
}
