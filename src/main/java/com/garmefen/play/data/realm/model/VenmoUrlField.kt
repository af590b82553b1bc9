/*
 * Lets generic code read or write a Station's venmoUrl through a mutable property reference; set
 * throws unless given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object VenmoUrlField : MutablePropertyReference1Impl(Station::class.java, "venmoUrl", "getVenmoUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).venmoUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).venmoUrl = value as String }
}
