/*
 * Receives carousel result changes and hands the current results to the wrapped collector as a
 * list.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Carousel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class CarouselsFlowCollector<T>(
  private val collector: FlowCollector<List<Carousel>>
): FlowCollector<ResultsChange<Carousel>> {
  override suspend fun emit(value: ResultsChange<Carousel>) {
    // toList copies the elements into a new List, and each change received produces exactly one
    // emit.
    collector.emit(value.list.toList())
  }
}
