/*
 * Presents an untyped source flow as stream lists by collecting it through
 * ContentFragmentRecentLiveStreamsCollector, which casts every value to a stream results change.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentRecentLiveStreamsFlow(
    private val unsafeTransform: Flow<Any?>
) : Flow<List<Stream>> {
    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        unsafeTransform.collect(ContentFragmentRecentLiveStreamsCollector(collector))
    }
}
