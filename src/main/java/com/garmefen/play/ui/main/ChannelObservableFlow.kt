/*
 * Turns a flow of single-channel query changes into a flow of Channel objects.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.SingleQueryChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelObservableFlow(
  private val source: Flow<SingleQueryChange<Channel>>
): Flow<Channel> {
  /**
   * The source is collected anew on every collect call, and changes that carry no object are
   * dropped by the wrapped collector.
   */
  override suspend fun collect(collector: FlowCollector<Channel>) {
    source.collect(ChannelObservableFlowCollector<Any?>(collector))
  }
}
