/*
 * Lets generic code read or write a Station's zenoLiveServerUrl through a mutable property
 * reference; set throws unless it is given a non-null String value.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object ZenoLiveServerUrlField : MutablePropertyReference1Impl(Station::class.java, "zenoLiveServerUrl", "getZenoLiveServerUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).zenoLiveServerUrl
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).zenoLiveServerUrl = value as String }
}
