/*
 * Turns a Realm station results flow into a flow of station lists capped at maxStations, by
 * wrapping each downstream collector in a RecommendedStationsCollector.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that maps ResultsChange<Station> to List<Station> limited to maxStations.
 */
internal class RecommendedStationsFlow(
    private val upstream: Flow<ResultsChange<Station>>,
    private val maxStations: Int
) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        // Each collect call subscribes to upstream again and suspends until upstream completes.
        upstream.collect(RecommendedStationsCollector(collector, maxStations))
    }
}
