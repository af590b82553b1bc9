/*
 * Emits each results change from source as its streams with duplicates by channel id removed,
 * keeping the first stream for each channel.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentVideoPodcastsFlow(
    private val source: Flow<ResultsChange<Stream>>
) : Flow<List<Stream>> {

    override suspend fun collect(collector: FlowCollector<List<Stream>>) {
        source.collect { changes ->

            // UNIQUE BY CHANNEL
            val uniqueStreams = changes.list
                .distinctBy { stream ->
                    stream.channel?.id
                }

            // Streams whose channel or channel id is null all share one null key, so only the
            // first of them is kept.
            collector.emit(uniqueStreams)
        }
    }
}
