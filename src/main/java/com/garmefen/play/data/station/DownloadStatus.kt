/*
 * Pairs a mutable download state with a progress number; toString gives e.g.
 * DownloadStatus(DOWNLOADING,40).
 */
package com.garmefen.play.data.station

class DownloadStatus (var status: Status, var progress: Int) {
    enum class Status {
        DOWNLOADING,
        DOWNLOADED,
        NOT_DOWNLOADED,
        TO_BE_DOWNLOADED
    }

    override fun toString(): String {
        return "DownloadStatus($status,$progress)"
    }
}
