/*
 * Lists screen names with lowercase values; fromString parses a string back into a screen.
 */
package com.garmefen.play.statistics.v2

enum class V2ScreenName(val value: String) {
    HOME("home"),
    EXPLORE("explore"),
    LIBRARY("library"),
    SETTINGS("settings"),
    PLAYER("player"),
    STATION_DETAIL("station_detail"),
    PODCAST_DETAIL("podcast_detail"),
    ONBOARDING("onboarding"),
    COUNTRY_SELECTOR("country_selector"),
    NOTIFICATION("notification"),
    DEEP_LINK("deep_link"),
    UNKNOWN("unknown");
    
    companion object {
        fun fromString(value: String?): V2ScreenName {
            // The input is lowercased before matching, so "Home" gives HOME; null or unlisted text
            // gives UNKNOWN.
            return values().firstOrNull { it.value == value?.lowercase() } ?: UNKNOWN
        }
    }
}
