/*
 * Emits each Realm station results change to the wrapped collector as the complete station list,
 * copied with toList and not capped.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class StationsByTagCollector(
    private val collector: FlowCollector<List<Station>>
) : FlowCollector<ResultsChange<Station>> {
    override suspend fun emit(value: ResultsChange<Station>) {
        collector.emit(value.list.toList())
    }
}
