/*
 * Emits, for each Realm results change of streams, at most one stream per channel, keeping only
 * streams for which Utils.isVideo is false.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentRecentPodcastsCollector<T>(
    private val unsafeFlow: FlowCollector<List<Stream>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val results = (value as ResultsChange<Stream>).list
        // distinctBy keeps the first stream per channel id in result order, and streams with no
        // channel count as one group. The filter runs afterwards, so a channel whose first stream
        // is a video drops out even if later ones pass.
        val filtered = results
            .distinctBy { it.channel?.id }
            .filter { !Utils.isVideo(it) }
        unsafeFlow.emit(filtered)
    }
}
