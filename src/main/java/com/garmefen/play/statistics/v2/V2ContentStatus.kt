package com.garmefen.play.statistics.v2

/**
 * Status of content loaded on a screen.
 *
 *  POPULATED - Screen loaded successfully with non-empty content.
 *   EMPTY    - Screen loaded successfully but returned zero items.
 *   ERROR    - Screen failed to load.
 */
enum class V2ContentStatus(val value: String) {
    /**
     * Values are the strings sent in analytics events.
     */
    POPULATED("populated"),
    EMPTY("empty"),
    ERROR("error");
}
