/*
 * Converts a flow of channel query result changes into a flow of channel lists.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelsObservableFlow(
  private val source: Flow<ResultsChange<Channel>>
): Flow<List<Channel>> {
  /**
   * A new wrapping collector is made per collect call, and the source is collected again each
   * time.
   */
  override suspend fun collect(collector: FlowCollector<List<Channel>>) {
    source.collect(ChannelsObservableFlowCollector<Any?>(collector))
  }
}
