/*
 * Copies the current results of each Realm change into a new list with toList and forwards it, so
 * downstream receives a standalone list instead of live results.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class GetStreamObservableFlowCollector(
    private val collector: FlowCollector<List<Stream>>,
) : FlowCollector<ResultsChange<Stream>> {
    override suspend fun emit(value: ResultsChange<Stream>) {
        collector.emit(
            value.list.toList()
        )
    }
}
