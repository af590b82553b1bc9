/*
 * Emits, for each Realm results change of streams, the newest stream of every channel.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.FlowCollector

class ContentFragmentNewEpisodesCollector<T>(
    private val unsafeFlow: FlowCollector<List<Stream>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val results = (value as ResultsChange<Stream>).list

        // Streams without a channel fall into one shared group, and a missing date counts as 0.
        // For example, dates 100 and 200 on one channel leave only the 200 stream.
        val latestPerChannel = results
            .groupBy { it.channel?.id ?: "" }
            .mapValues { (_, streams) ->
                streams.maxByOrNull { it.date?.epochSeconds ?: 0L }
            }
            .values
            .filterNotNull()

        unsafeFlow.emit(latestPerChannel)
    }
}
