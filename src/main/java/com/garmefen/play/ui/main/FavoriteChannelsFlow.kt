/*
 * Converts a flow of favorite-channel query changes into a flow of channel lists.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoriteChannelsFlow(
  private val source: Flow<ResultsChange<Channel>>
): Flow<List<Channel>> {
  /**
   * Every collect call builds its own wrapping collector and collects the source again.
   */
  override suspend fun collect(collector: FlowCollector<List<Channel>>) {
    source.collect(FavoriteChannelsFlowCollector<Any?>(collector))
  }
}
