package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.SingleQueryChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that maps SingleQueryChange<Station> to Station, skipping changes without one.
 */
internal class StationObservableFlow(
    private val upstream: Flow<SingleQueryChange<Station>>
) : Flow<Station> {
    override suspend fun collect(collector: FlowCollector<Station>) {
        // Each collect starts one upstream collection; downstream may receive fewer values than
        // upstream sends changes.
        upstream.collect(StationObservableCollector(collector))
    }
}
