/*
 * Holds a country search entry: its name, iso string and drawable resource id.
 */
package com.garmefen.play.ui.main.explore

data class SearchCountryItem (
        val name: String,
        val iso: String,
        val drawableResId: Int
)
