/*
 * Function object that picks, from a list of channels, the streams waiting for Wi‑Fi before
 * download.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.Utils
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.ui.isDownloadable

internal object WaitingToBeDownloadedStreams : (List<Channel>) -> List<Stream> {

    override fun invoke(channels: List<Channel>): List<Stream> {
        // Only each channel's first stream is checked, so the result holds at most one stream per
        // channel, in channel order; for 3 channels where one first stream is already downloading,
        // at most 2 come back, and a channel without streams adds none.
        return channels
            .map { channel ->
                channel.streams.take(1)
                    .filter {
                        it.isDownloadable() &&
                                it.waitingWifiToBeDownloaded &&
                                !DownloadManager.instance.isStreamDownloading(it) &&
                                !Utils.isVideo(it)
                    }
            }.flatten()
    }
}
