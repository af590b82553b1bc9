/*
 * Unwraps single-object Realm query changes into the station they carry, and forwards it only for
 * initial and updated changes.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Station
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.notifications.UpdatedObject
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the station of initial and updated changes; other changes are skipped.
 */
internal class StationObservableCollector(
    private val collector: FlowCollector<Station>
) : FlowCollector<SingleQueryChange<Station>> {
    override suspend fun emit(value: SingleQueryChange<Station>) {
        // Any other change kind maps to null and is dropped below, so the downstream collector
        // only ever receives a station.
        val mapped = when (value) {
            is InitialObject<Station> -> value.obj
            is UpdatedObject<Station> -> value.obj
            else -> null
        }
        if (mapped != null) collector.emit(mapped)
    }
}
