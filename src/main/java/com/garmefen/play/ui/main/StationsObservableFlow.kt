/*
 * Adapts a Realm station results flow into a flow of full station lists; every collect call
 * delegates upstream to a new StationsObservableCollector that wraps the caller.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that maps ResultsChange<Station> to List<Station>.
 */
internal class StationsObservableFlow(
    private val upstream: Flow<ResultsChange<Station>>
) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        upstream.collect(StationsObservableCollector(collector))
    }
}
