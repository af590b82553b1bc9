/*
 * Emits each results change from source cut down to its first maxResults channels.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecommendedChannelsNotFavoriteFlow(
    private val source: Flow<ResultsChange<Channel>>,
    private val maxResults: Int
) : Flow<List<Channel>> {

    override suspend fun collect(collector: FlowCollector<List<Channel>>) {
        // take returns every channel when there are fewer than maxResults, an empty list when it
        // is 0, and throws if it is negative.
        source.collect { changes ->
            collector.emit(changes.list.take(maxResults))
        }
    }
}
