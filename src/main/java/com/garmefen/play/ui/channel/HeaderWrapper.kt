package com.garmefen.play.ui.channel

/**
 * A section header of a streams list, showing its text.
 */
class HeaderWrapper(val text: String) : StreamElement
