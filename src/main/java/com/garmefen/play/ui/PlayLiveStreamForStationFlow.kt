/*
 * Collecting this cold flow collects the station source, wrapping the downstream collector in
 * PlayLiveStreamForStationFlowCollector, which converts each change before re-emitting it. Nothing
 * is queried until collect is called, and source errors propagate.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each Realm results change to a plain list snapshot.
class PlayLiveStreamForStationFlow(
    private val source: Flow<ResultsChange<Station>>,
) : Flow<List<Station>> {
    override suspend fun collect(collector: FlowCollector<List<Station>>) {
        source.collect(
            PlayLiveStreamForStationFlowCollector(
                collector = collector,
            )
        )
    }
}
