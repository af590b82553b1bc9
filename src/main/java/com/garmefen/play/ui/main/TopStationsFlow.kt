/*
 * Flow of station lists built on a Realm ResultsChange flow: each collect wraps its collector in
 * TopStationsCollector, so every emitted change reaches it as a list copy.
 */
package com.garmefen.play.ui.main

import io.realm.kotlin.notifications.ResultsChange
import com.garmefen.play.data.realm.model.Station
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TopStationsFlow (private val upstream: Flow<ResultsChange<Station>>) :
    Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        // Each collect starts a new collection of upstream.
        upstream.collect(
            TopStationsCollector(
                collector
            )
        )
    }
}
