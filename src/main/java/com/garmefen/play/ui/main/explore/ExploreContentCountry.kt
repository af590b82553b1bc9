/*
 * Wraps a SearchCountryItem as an ExploreItem, exposing it through content.
 */
package com.garmefen.play.ui.main.explore

open class ExploreContentCountry(open var content: SearchCountryItem) : ExploreItem() {
}
