/*
 * Converts a flow of favorite-station query changes into a flow of station lists.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoriteStationsFlow(
  private val source: Flow<ResultsChange<Station>>
): Flow<List<Station>> {
  /**
   * Every collect call builds its own wrapping collector and collects the source again.
   */
  override suspend fun collect(collector: FlowCollector<List<Station>>) {
    source.collect(FavoriteStationsFlowCollector<Any?>(collector))
  }
}
