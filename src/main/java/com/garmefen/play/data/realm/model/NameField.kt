/*
 * Lets generic code read or write a Station's name through a mutable property reference; set
 * throws unless given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object NameField : MutablePropertyReference1Impl(Station::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).name
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).name = value as String }
}
