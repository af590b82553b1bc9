/*
 * Lets generic code read or write a Station's genre through a mutable property reference; set
 * throws unless given a non-null String.
 */
package com.garmefen.play.data.realm.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

@Suppress("unused")
internal object GenreField : MutablePropertyReference1Impl(Station::class.java, "genre", "getGenre()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Station).genre
    override fun set(receiver: Any?, value: Any?) { (receiver as Station).genre = value as String }
}
