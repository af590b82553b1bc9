/*
 * Maps genres to their name strings, keeping order and duplicates; an empty input gives an empty
 * list.
 */
package com.garmefen.play.ui.countryselector

import com.garmefen.play.model.ZenoFMGenre

internal object FavoritesSelectorActivityFetchTagsGenreNames : Function1<List<ZenoFMGenre>, List<String>> {
	override fun invoke(it: List<ZenoFMGenre>): List<String> {
		return it.map { genre -> genre.name }
	}
}
