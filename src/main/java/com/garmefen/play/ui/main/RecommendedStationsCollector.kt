/*
 * Passes each Realm results change downstream as a list of at most maxStations stations.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedStationsCollector(
    private val collector: FlowCollector<List<Station>>,
    private val maxStations: Int
) : FlowCollector<ResultsChange<Station>> {
    override suspend fun emit(value: ResultsChange<Station>) {
        // Eight results with maxStations 3 emit the first three; a maxStations of zero emits an
        // empty list.
        collector.emit(value.list.take(maxStations))
    }
}
