/*
 * Lets generic code read or write a Station's nullable priority through a property reference; set
 * accepts an Int or null, anything else throws.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object PriorityField : MutablePropertyReference1Impl(Station::class.java, "priority", "getPriority()Ljava/lang/Integer;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).priority
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).priority = value as Int? }
}
