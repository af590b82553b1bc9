/*
 * Copies the current results of each Realm station change into a new list with toList and forwards
 * it, so downstream gets a standalone list.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class PlayLiveStreamForStationFlowCollector(
    private val collector: FlowCollector<List<Station>>,
) : FlowCollector<ResultsChange<Station>> {
    override suspend fun emit(value: ResultsChange<Station>) {
        collector.emit(
            value.list.toList()
        )
    }
}
