/*
 * Lets generic code read or write a Station's stripeUrl through a mutable property reference; set
 * throws unless given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object StripeUrlField : MutablePropertyReference1Impl(Station::class.java, "stripeUrl", "getStripeUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).stripeUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).stripeUrl = value as String }
}
