/*
 * Forwards each favorite-channel result change downstream as a list of the current channels.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class FavoriteChannelsFlowCollector<T>(
  private val collector: FlowCollector<List<Channel>>
): FlowCollector<ResultsChange<Channel>> {
  override suspend fun emit(value: ResultsChange<Channel>) {
    // toList copies the results into a new List, and each change received produces one emit.
    collector.emit(value.list.toList())
  }
}
