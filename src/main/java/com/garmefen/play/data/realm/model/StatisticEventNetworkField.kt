package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Wraps StatisticEvent's network as a mutable property reference whose get and set cast the
 * receiver before touching the property.
 */
internal object StatisticEventNetworkField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "network",
    "getNetwork()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).network

    /**
     * Unlike application, this cast is to non-null String, so null fails.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).network = value as String
    }
}
