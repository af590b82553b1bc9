/*
 * Lets generic code read or write a Station's deleted flag through a property reference; set
 * throws unless given a non-null Boolean.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object DeletedField : MutablePropertyReference1Impl(Station::class.java, "deleted", "getDeleted()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).deleted
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).deleted = value as Boolean }
}
