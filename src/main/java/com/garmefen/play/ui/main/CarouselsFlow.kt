/*
 * Adapts a flow of carousel query changes into a flow of plain carousel lists for downstream
 * collectors.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Carousel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CarouselsFlow(
  private val source: Flow<ResultsChange<Carousel>>
): Flow<List<Carousel>> {
  /**
   * Each collect call wraps the downstream collector afresh and collects the source, so no state
   * is shared between collectors.
   */
  override suspend fun collect(collector: FlowCollector<List<Carousel>>) {
    source.collect(CarouselsFlowCollector<Any?>(collector))
  }
}
