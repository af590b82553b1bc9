/*
 * Unwraps single-object query changes and passes the channel on only when the change carries one.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.notifications.UpdatedObject
import kotlinx.coroutines.flow.FlowCollector

class ChannelObservableFlowCollector<T>(
  private val collector: FlowCollector<Channel>
): FlowCollector<SingleQueryChange<Channel>> {
  override suspend fun emit(value: SingleQueryChange<Channel>) {
    // Initial and updated changes both yield their object, while any other change kind maps to
    // null.
    val obj =
      when (value) {
        is InitialObject<Channel> -> value.obj
        is UpdatedObject<Channel> -> value.obj
        else -> null
      }

    // A null result skips the emit, so downstream only ever receives present channels and no
    // signal for other changes.
    obj?.let { collector.emit(obj) }
  }
}
