/*
 * Binds one item to a click handler and calls the handler with that item on each invoke.
 */
package com.garmefen.play.ui.countryselector

internal class FavoritesSelectorActivityYourFavoritePicksStationClick(
	private val onStationClick: Function1<Any, Unit>,
	private val station: Any,
) : Function0<Unit> {
	override fun invoke() {
		onStationClick(station)
	}
}
