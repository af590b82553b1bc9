package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes StatisticEvent's stationId as a mutable property reference that reads and writes through
 * a receiver cast to StatisticEvent.
 */
internal object StatisticEventStationIdField : MutablePropertyReference1Impl(
    StatisticEvent::class.java,
    "stationId",
    "getStationId()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any? = (receiver as StatisticEvent).stationId

    /**
     * The non-null String cast makes a null value fail.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StatisticEvent).stationId = value as String
    }
}
