/*
 * Lets generic code read or write a Station's zenoLiveConferenceId through a mutable property
 * reference; set throws unless it is given a non-null String value.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object ZenoLiveConferenceIdField : MutablePropertyReference1Impl(Station::class.java, "zenoLiveConferenceId", "getZenoLiveConferenceId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).zenoLiveConferenceId
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).zenoLiveConferenceId = value as String }
}
