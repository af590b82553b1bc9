/*
 * Exposes StatisticEvent's application property as a mutable property reference whose get and set
 * cast the receiver to StatisticEvent first.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object StatisticEventApplicationField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "application",
    "getApplication()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).application

    /**
     * The cast is to String?, so null is accepted, while a value of another type throws
     * ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).application = value as String?
    }
}
