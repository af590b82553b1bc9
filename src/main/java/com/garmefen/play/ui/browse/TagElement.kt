/*
 * Wraps a Tag as a browse item; the location filter matches these by tag name.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Tag

open class TagElement(open val tag:Tag):BrowseElement
