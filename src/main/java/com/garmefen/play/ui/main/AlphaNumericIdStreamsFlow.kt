/*
 * Wraps a flow of Realm ResultsChange<Stream> events as a Flow<List<Stream>>. Each collect call
 * collects the source through AlphaNumericIdStreamsCollector, which turns every change into a
 * list.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlphaNumericIdStreamsFlow(private val flow: Flow<ResultsChange<Stream>>) : Flow<List<Stream>> {
    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        flow.collect(AlphaNumericIdStreamsCollector(collector))
    }
}
