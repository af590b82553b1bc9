package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's url as a mutable property reference, and both accessors cast the untyped
 * receiver first.
 */
internal object StatisticEventUrlField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "url",
    "getUrl()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).url

    /**
     * A null or non-String value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).url = value as String
    }
}
