/*
 * Two stream kinds with string values. fromBoolean maps true to LIVE and false to PODCAST.
 */
package com.garmefen.play.statistics.v2

enum class V2StreamType(val value: String) {
    LIVE("live"),
    PODCAST("podcast");

    companion object {
        fun fromBoolean(isLive: Boolean): V2StreamType {
            return if (isLive) LIVE else PODCAST
        }
    }
}
