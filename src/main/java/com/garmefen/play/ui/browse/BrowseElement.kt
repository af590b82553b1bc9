package com.garmefen.play.ui.browse

/**
 * An entry of a browse list: a header, a station or a tag.
 */
interface BrowseElement
