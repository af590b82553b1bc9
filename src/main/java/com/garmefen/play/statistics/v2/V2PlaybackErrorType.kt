/*
 * Lists five playback error kinds, each paired with a lowercase string value.
 */
package com.garmefen.play.statistics.v2

enum class V2PlaybackErrorType(val value: String) {
    CONNECTION("connection"),
    TIMEOUT("timeout"),
    DECODE("decode"),
    DRM("drm"),
    UNKNOWN("unknown")
}
