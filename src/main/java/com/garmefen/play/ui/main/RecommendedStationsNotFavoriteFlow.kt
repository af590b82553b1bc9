/*
 * Turns a Realm station results flow into capped station lists: each collect call wraps the
 * downstream collector in a RecommendedStationsNotFavoriteCollector and collects upstream through
 * it.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that maps ResultsChange<Station> to List<Station> limited to maxStations.
 */
internal class RecommendedStationsNotFavoriteFlow(
    private val upstream: Flow<ResultsChange<Station>>,
    private val maxStations: Int
) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        upstream.collect(RecommendedStationsNotFavoriteCollector(collector, maxStations))
    }
}
