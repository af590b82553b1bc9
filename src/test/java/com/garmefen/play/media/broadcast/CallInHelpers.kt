package com.garmefen.play.media.broadcast

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garmefen.play.media.idleUntil

/** The shown view with [id] under [root] (a station page's AUDIO and VIDEO pages hold the same ids). */
fun shown(root: View, id: Int): View? = when {
    !root.isShown -> null
    root.id == id -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), id) }
    else -> null
}

/** Taps the first shown view under [root] that shows [text], or its nearest parent that takes taps (a list row). */
fun tap(root: View, text: String) {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v = find(root) ?: error("no shown \"$text\"")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    idleUntil(1000) { false }
}
