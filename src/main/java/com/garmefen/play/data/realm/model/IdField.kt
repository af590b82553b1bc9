/*
 * Lets generic code read or write a Station's id through a property reference; set throws unless
 * given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object IdField : MutablePropertyReference1Impl(Station::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).id
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).id = value as String }
}
