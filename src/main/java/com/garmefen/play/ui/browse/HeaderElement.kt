package com.garmefen.play.ui.browse

/**
 * A section title in a browse list.
 */
class HeaderElement(val title: String) : BrowseElement
