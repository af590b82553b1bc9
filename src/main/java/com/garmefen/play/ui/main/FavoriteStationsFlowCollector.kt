/*
 * Forwards each favorite-station result change downstream as a list of the current stations.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class FavoriteStationsFlowCollector<T>(
  private val collector: FlowCollector<List<Station>>
): FlowCollector<ResultsChange<Station>> {
  override suspend fun emit(value: ResultsChange<Station>) {
    // toList copies the results into a new List, and each change received produces one emit.
    collector.emit(value.list.toList())
  }
}
