/*
 * Emits each Realm results change from source as a list of its streams, one list per change.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentVideoLiveStreamsFlow(
    private val source: Flow<ResultsChange<Stream>>
) : Flow<List<Stream>> {

    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        // Each collect starts its own collection of source, and toList copies the results in their
        // order.
        source.collect { changes ->
            collector.emit(changes.list.toList())
        }
    }
}
