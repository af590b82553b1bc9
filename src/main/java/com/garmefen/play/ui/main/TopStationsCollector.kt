/*
 * Turns each Realm ResultsChange of stations into a plain list snapshot and emits it downstream.
 */
package com.garmefen.play.ui.main

import io.realm.kotlin.notifications.ResultsChange
import com.garmefen.play.data.realm.model.Station
import kotlinx.coroutines.flow.FlowCollector

class TopStationsCollector<T> (private val downstream: FlowCollector<List<Station>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast depends on T being a ResultsChange; any other value throws ClassCastException.
        val results = (value as ResultsChange<Station>)
        downstream.emit(results.list.toList())
    }

}
