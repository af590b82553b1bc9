package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every collect starts a new collection of source, with collector wrapped in
 * ContentFragmentRecentPodcastsCollector.
 */
class RecentPodcastsFlow(
    private val source: Flow<ResultsChange<Stream>>
) : Flow<List<Stream>> {

    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        source.collect(ContentFragmentRecentPodcastsCollector(collector))
    }
}
