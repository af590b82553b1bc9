/*
 * Exposes Realm station result changes as a flow of station lists by passing each value to a
 * FreeStationsFlowCollector built around the downstream collector.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentFreeStationsFlow(
    private val unsafeTransform: Flow<ResultsChange<Station>>
) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        unsafeTransform.collect(FreeStationsFlowCollector<Any?>(collector))
    }
}
