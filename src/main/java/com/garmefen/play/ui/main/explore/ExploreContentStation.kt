/*
 * Wraps a model Station as an ExploreItem, exposing it through content.
 */
package com.garmefen.play.ui.main.explore

import com.garmefen.play.model.Station

open class ExploreContentStation(open var content: Station) : ExploreItem() {
}
