/*
 * Narrows a list of streams down to those that are currently downloading.
 */
package com.garmefen.play.ui.main

import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadManager

internal object DownloadingStreamsFilter: Function1<List<Stream>, List<Stream>> {
  /**
   * Order is kept. Each stream is checked against DownloadManager.instance, and an empty input
   * gives an empty list.
   */
  override operator fun invoke(streams: List<Stream>): List<Stream> =
    streams.filter { DownloadManager.instance.isStreamDownloading(it) }
}
