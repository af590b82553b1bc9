/*
 * Converts a list of podcast search hits into channels, one per element and in the same order, as
 * a reusable function object.
 */
package com.garmefen.play.ui.countryselector

import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.Channel
import com.garmefen.play.ui.toChannel

internal object FavoritesSelectorActivityFetchPodcasts : Function1<List<AlgoliaPodcast>, List<Channel>> {
	override fun invoke(it: List<AlgoliaPodcast>): List<Channel> {
		return it.map(AlgoliaPodcast::toChannel)
	}
}
