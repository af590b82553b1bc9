/*
 * Lets generic code read or write a Station's enableContentRating flag through a mutable property
 * reference; set throws unless given a non-null Boolean value.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object EnableContentRatingField : MutablePropertyReference1Impl(Station::class.java, "enableContentRating", "getEnableContentRating()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).enableContentRating
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).enableContentRating = value as Boolean }
}
