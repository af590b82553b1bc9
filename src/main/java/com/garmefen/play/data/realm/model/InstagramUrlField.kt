/*
 * Lets generic code read or write a Station's instagramUrl through a mutable property reference;
 * set throws unless it is given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object InstagramUrlField : MutablePropertyReference1Impl(Station::class.java, "instagramUrl", "getInstagramUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).instagramUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).instagramUrl = value as String }
}
