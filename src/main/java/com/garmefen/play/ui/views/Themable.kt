/*
 * Implemented by views that recolour their children through applyTheme.
 */
package com.garmefen.play.ui.views

interface Themable {
    fun applyTheme()
}
