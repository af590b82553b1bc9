/*
 * Lets generic code read or write a Station's snapchatUrl through a mutable property reference;
 * set throws unless given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object SnapchatUrlField : MutablePropertyReference1Impl(Station::class.java, "snapchatUrl", "getSnapchatUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).snapchatUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).snapchatUrl = value as String }
}
