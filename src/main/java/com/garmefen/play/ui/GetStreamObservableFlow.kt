/*
 * Collecting this cold flow collects the source, wrapping the downstream collector in
 * GetStreamObservableFlowCollector, which converts each change before passing it on. Nothing is
 * read until collect is called, and source exceptions reach the caller.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each Realm results change to a plain list snapshot.
class GetStreamObservableFlow(
    private val source: Flow<ResultsChange<Stream>>,
) : Flow<List<Stream>> {
    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        source.collect(
            GetStreamObservableFlowCollector(
                collector = collector,
            )
        )
    }
}
