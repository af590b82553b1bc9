/*
 * Names six settings, each holding a lowercase snake_case string in value.
 */
package com.garmefen.play.statistics.v2

enum class V2SettingName(val value: String) {
    THEME("theme"),
    LANGUAGE("language"),
    NOTIFICATIONS("notifications"),
    DOWNLOAD_WIFI_ONLY("download_wifi_only"),
    AUTOPLAY("autoplay"),
    STREAMING_QUALITY("streaming_quality")
}
