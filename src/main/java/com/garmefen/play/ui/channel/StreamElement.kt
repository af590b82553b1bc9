package com.garmefen.play.ui.channel

/**
 * An entry of a streams list: a header, a stream or an action.
 */
interface StreamElement
