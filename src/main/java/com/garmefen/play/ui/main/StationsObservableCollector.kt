package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits each Realm results change as a list of stations.
 */
internal class StationsObservableCollector(
    private val collector: FlowCollector<List<Station>>
) : FlowCollector<ResultsChange<Station>> {
    override suspend fun emit(value: ResultsChange<Station>) {
        // Each change, including the first, produces the whole list rather than only inserted or
        // removed stations.
        collector.emit(value.list.toList())
    }
}
