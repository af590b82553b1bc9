/*
 * Emits, for each Realm results change of streams, a new list holding its current items.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentRecentLiveStreamsCollector<T>(
    private val unsafeFlow: FlowCollector<List<Stream>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a ResultsChange fails this cast with ClassCastException, which ends
        // the collection.
        @Suppress("UNCHECKED_CAST")
        val results = (value as ResultsChange<Stream>).list.toList()
        unsafeFlow.emit(results)
    }
}
