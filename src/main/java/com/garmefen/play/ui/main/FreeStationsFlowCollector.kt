/*
 * Forwards each station result change to the wrapped collector as a list of the current stations.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class FreeStationsFlowCollector<T>(
  private val collector: FlowCollector<List<Station>>
): FlowCollector<ResultsChange<Station>> {
  override suspend fun emit(value: ResultsChange<Station>) {
    // toList copies the results into a new List, so one emit follows every change received.
    collector.emit(value.list.toList())
  }
}
