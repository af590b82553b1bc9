/*
 * Presents an untyped source flow as a flow of Pager objects, routing each collection through
 * ContentFragmentPagerCollector so changes without an object are dropped.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Pager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentPagerFlow(
    private val unsafeTransform: Flow<Any?>
) : Flow<Pager> {
    override suspend fun collect(collector: FlowCollector<Pager>) {
        unsafeTransform.collect(ContentFragmentPagerCollector(collector))
    }
}
