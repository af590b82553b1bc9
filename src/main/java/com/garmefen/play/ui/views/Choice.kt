/*
 * Holds a choice's title and an image integer defaulting to 0.
 */
package com.garmefen.play.ui.views

data class Choice(val title: String, val image: Int = 0)
