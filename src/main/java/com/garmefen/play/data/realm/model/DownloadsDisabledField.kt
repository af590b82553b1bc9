/*
 * Lets generic code read or write a Station's downloadsDisabled flag through a mutable property
 * reference; set throws unless given a non-null Boolean.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object DownloadsDisabledField : MutablePropertyReference1Impl(Station::class.java, "downloadsDisabled", "getDownloadsDisabled()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).downloadsDisabled
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).downloadsDisabled = value as Boolean }
}
