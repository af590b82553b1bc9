/*
 * Lets generic code read or write a Station's showCount through a mutable property reference.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object ShowCountField : MutablePropertyReference1Impl(Station::class.java, "showCount", "getShowCount()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).showCount
    /**
     * Any Number is accepted and truncated by toInt, so 3.9 stores 3; null throws.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).showCount = (value as Number).toInt() }
}
