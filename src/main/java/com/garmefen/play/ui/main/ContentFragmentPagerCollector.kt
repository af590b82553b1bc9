/*
 * Unwraps each Realm single-query change for a Pager and forwards the object when there is one.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Pager
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.notifications.UpdatedObject
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentPagerCollector<T>(
    private val unsafeFlow: FlowCollector<Pager>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val queryChange = value as SingleQueryChange<Pager>
        // Only the initial and updated states carry an object. Every other change kind maps to
        // null and is skipped below, so downstream receives only Pager values.
        val pager = when (queryChange) {
            is InitialObject<Pager> -> queryChange.obj
            is UpdatedObject<Pager> -> queryChange.obj
            else -> null
        }
        if (pager != null) unsafeFlow.emit(pager)
    }
}
