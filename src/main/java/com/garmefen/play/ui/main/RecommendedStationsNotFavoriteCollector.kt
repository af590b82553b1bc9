/*
 * Forwards each Realm results change to the wrapped collector as a list holding at most the first
 * maxStations stations, in result order.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedStationsNotFavoriteCollector(
    private val collector: FlowCollector<List<Station>>,
    private val maxStations: Int
) : FlowCollector<ResultsChange<Station>> {
    override suspend fun emit(value: ResultsChange<Station>) {
        collector.emit(value.list.take(maxStations))
    }
}
