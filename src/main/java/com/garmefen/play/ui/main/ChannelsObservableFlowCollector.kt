/*
 * Forwards each channel result change to the wrapped collector as a list of its current channels.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class ChannelsObservableFlowCollector<T>(
  private val collector: FlowCollector<List<Channel>>
): FlowCollector<ResultsChange<Channel>> {
  override suspend fun emit(value: ResultsChange<Channel>) {
    // toList copies the results into a new List, so every change yields one emit.
    collector.emit(value.list.toList())
  }
}
