/*
 * Wraps a Station so it can appear as a browse list item.
 */
package com.garmefen.play.ui.browse

import com.garmefen.play.model.Station

class StationElement(val station:Station):BrowseElement
