/*
 * Forwards every Realm channel results change downstream as a full list of channels, with no limit
 * on its size.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Channel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedVideoShowsCollector(
    private val collector: FlowCollector<List<Channel>>
) : FlowCollector<ResultsChange<Channel>> {
    override suspend fun emit(value: ResultsChange<Channel>) {
        collector.emit(value.list.toList())
    }
}
