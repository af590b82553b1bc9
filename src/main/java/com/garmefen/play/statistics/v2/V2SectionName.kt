/*
 * Names ten sections, each paired with a lowercase snake_case string in value that callers can use
 * in place of the constant's own name.
 */
package com.garmefen.play.statistics.v2

enum class V2SectionName(val value: String) {
    FAVORITES_STATIONS("favorites_stations"),
    FAVORITE_SHOWS("favorite_shows"),
    RECOMMENDED_STATIONS("recommended_stations"),
    RECOMMENDED_SHOWS("recommended_shows"),
    CONTINUE_LISTENING_STATIONS("continue_listening_stations"),
    CONTINUE_LISTENING_SHOWS("continue_listening_shows"),
    RECENT("recent"),
    TRENDING("trending"),
    NEW_EPISODES("new_episodes"),
    TOP_STATIONS("top_stations")
}
