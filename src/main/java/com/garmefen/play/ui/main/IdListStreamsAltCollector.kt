/*
 * Adapts a collector of plain lists to Realm results changes: each ResultsChange is passed
 * downstream as a new List holding its current elements.
 */
package com.garmefen.play.ui.main

import io.realm.kotlin.notifications.ResultsChange
import io.realm.kotlin.types.BaseRealmObject
import kotlinx.coroutines.flow.FlowCollector

class IdListStreamsAltCollector<T : BaseRealmObject>(val collector: FlowCollector<List<T>>) :
    FlowCollector<ResultsChange<T>> {
    override suspend fun emit(value: ResultsChange<T>) {
        collector.emit(value.list.toList())
    }

}
