/*
 * Converts a list of station search hits into stations, one per element and in the same order, as
 * a reusable function object.
 */
package com.garmefen.play.ui.countryselector

import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.Station
import com.garmefen.play.ui.toStation

internal object FavoritesSelectorActivityFetchStations : Function1<List<AlgoliaStation>, List<Station>> {
	override fun invoke(it: List<AlgoliaStation>): List<Station> {
		return it.map(AlgoliaStation::toStation)
	}
}
