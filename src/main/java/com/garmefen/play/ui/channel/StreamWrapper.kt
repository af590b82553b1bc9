/*
 * Holds one stream as a list element with a mutable expanded flag.
 */
package com.garmefen.play.ui.channel

import com.garmefen.play.data.realm.model.Stream

data class StreamWrapper(var stream: Stream, var expanded: Boolean = false): StreamElement
