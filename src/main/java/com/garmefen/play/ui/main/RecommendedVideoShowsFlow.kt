/*
 * Wraps a Realm channel results flow so collectors receive plain channel lists; each collect
 * routes upstream changes through a new RecommendedVideoShowsCollector, one list per change.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that maps ResultsChange<Channel> to List<Channel>.
 */
internal class RecommendedVideoShowsFlow(
    private val upstream: Flow<ResultsChange<Channel>>
) : Flow<List<Channel>> {
    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        upstream.collect(RecommendedVideoShowsCollector(collector))
    }
}
