/*
 * Maps podcast categories to their id strings, keeping order and duplicates; an empty list gives
 * an empty list.
 */
package com.garmefen.play.ui.countryselector

import com.garmefen.play.model.ZenoFMPodcastCategory

internal object FavoritesSelectorActivityFetchTagsCategoryIds : Function1<List<ZenoFMPodcastCategory>, List<String>> {
	override fun invoke(it: List<ZenoFMPodcastCategory>): List<String> {
		return it.map { category -> category.id }
	}
}
