/*
 * Lets generic code read or write a Station's logoImageUrl through a mutable property reference;
 * set throws unless it is given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object LogoImageUrlField : MutablePropertyReference1Impl(Station::class.java, "logoImageUrl", "getLogoImageUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).logoImageUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).logoImageUrl = value as String }
}
