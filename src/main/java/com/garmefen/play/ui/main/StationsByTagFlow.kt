/*
 * Wraps a flow of Realm ResultsChange<Station> events as a Flow<List<Station>>. Each collect call
 * collects the source through a StationsByTagCollector built around the downstream collector.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StationsByTagFlow(private val flow: Flow<ResultsChange<Station>>) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        flow.collect(StationsByTagCollector(collector))
    }
}
